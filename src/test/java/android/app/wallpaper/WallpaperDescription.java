/*
 * Host shim, tests only: Robolectric 4.18.1's wallpaper shadow names this API 36 class, which
 * SDK 35 lacks, so WallpaperManager can't load without it. Nothing uses it.
 */
package android.app.wallpaper;

/**
 * Only the class has to exist, so it has no members.
 */
public final class WallpaperDescription {
}
