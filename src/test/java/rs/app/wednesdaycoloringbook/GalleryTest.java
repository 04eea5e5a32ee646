/*
 * Checks the gallery screen against real PNG files written into the app's external
 * Pictures/Coloring Book folder. It covers paging by fling, sharing, deleting, redrawing, setting
 * the wallpaper and the empty case. openGallery must run first in each test that needs pictures.
 * It writes the two files, stores them in the older and newer fields and opens the gallery through
 * the menu. Menu clicks, toasts, started intents, permission requests and the wallpaper are all
 * observed through Robolectric shadows.
 */
package rs.app.wednesdaycoloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rs.app.wednesdaycoloringbook.fragment.PageFragment;
import rs.app.wednesdaycoloringbook.util.ColoringView;

public class GalleryTest extends AppTest {

    /**
     * Set by openGallery; later asserts check which of the two files survives or changes.
     */
    private File older, newer;

    /** Saves two pictures, the newer one a minute after the older, and opens the gallery. */
    private void openGallery() throws IOException {
        File dir = new File(activity.getExternalFilesDir("Pictures"), "Coloring Book");
        dir.mkdirs();
        older = new File(dir, "older.png");
        newer = new File(dir, "newer.png");
        for (File file : new File[]{older, newer}) {
            Bitmap picture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.WHITE);
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Backdates older by 60000 ms, one minute, so the order by modification time is fixed
        // however fast the writes ran; the tests expect newer to be shown first.
        older.setLastModified(newer.lastModified() - 60000);
        shadowOf(activity).clickMenuItem(R.id.gallery);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the position label as index/count, e.g. 1/2 for the first of two pictures.
     */
    private String counter() {
        return ((TextView) activity.findViewById(R.id.galleryImageDescriptionTextView)).getText().toString();
    }

    /**
     * Sends down, move and up events at 0, 20 and 40 ms along y 100; the move sits at the
     * midpoint, so fling(300, 50) passes 175, a leftward swipe of 250 pixels.
     */
    private void fling(float fromX, float toX) {
        View switcher = activity.findViewById(R.id.galleryImageSwitcher);
        float[] xs = {fromX, (fromX + toX) / 2, toX};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(0, i * 20L, actions[i], xs[i], 100, 0);
            switcher.dispatchTouchEvent(event);
        }
    }

    @Test
    public void flingsGoThroughThePicturesNewestFirst() throws IOException {
        openGallery();
        // A leftward fling moves on to the older picture, stays on 2/2 at the end, and a rightward
        // fling goes back to 1/2.
        assertEquals("1/2", counter());
        fling(300, 50);
        assertEquals("2/2", counter());
        fling(300, 50);
        assertEquals("2/2", counter());
        fling(50, 300);
        assertEquals("1/2", counter());
    }

    @Test
    public void shareSendsAContentUriOfTheShownPicture() throws IOException {
        openGallery();
        activity.findViewById(R.id.share).performClick();
        // Share is expected to start a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The URI names newer.png, the picture shown first, under the app's provider authority;
        // the read-grant flag lets the receiving app open it.
        assertEquals(Uri.parse("content://rs.app.wednesdaycoloringbook.provider/pictures/newer.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteAsksThenDeletesTheShownPictureOnOkOnly() throws IOException {
        openGallery();
        shadowOf(activity).clickMenuItem(R.id.delete);
        // Cancel in the confirmation must leave the file in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(newer.exists());
        shadowOf(activity).clickMenuItem(R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After OK and idling, only the shown newer picture is gone and PageFragment is shown
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertTrue(shown() instanceof PageFragment);
    }

    @Test
    public void drawAgainSavesOverTheShownPicture() throws Exception {
        openGallery();
        shadowOf(activity).clickMenuItem(R.id.draw);
        shadowOf(Looper.getMainLooper()).idle();
        ColoringView view = loadedPage();
        view.setPaintColor(Color.RED);
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        shadowOf(activity).clickMenuItem(R.id.save);
        // Saving must overwrite newer.png rather than add a file, so the folder still holds two;
        // its pixel (0, 0), white when written, must now be red.
        assertEquals(2, newer.getParentFile().list().length);
        assertEquals(Color.RED, BitmapFactory.decodeFile(newer.getPath()).getPixel(0, 0));
    }

    @Test
    public void theWallpaperIsSetWithThePermissionOrOnceItIsGranted() throws IOException {
        WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
        openGallery();
        shadowOf(activity).clickMenuItem(R.id.wallpapers);
        // Without SET_WALLPAPER nothing is set and a permission request with code 222 is made;
        // handing back a granted result for that code must then set the wallpaper.
        assertNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(222, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.SET_WALLPAPER}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // With the permission already held, one click sets it at once and shows the wallpapers_set
        // toast; clear and ShadowToast.reset drop earlier state so both asserts see only this
        // click.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER);
        wallpaper.clear();
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.wallpapers);
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(activity.getString(R.string.wallpapers_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyGalleryTellsSoAndReturns() {
        // This test writes no files, so opening the gallery must show the no-pictures toast and
        // leave PageFragment on screen.
        shadowOf(activity).clickMenuItem(R.id.gallery);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.toast_gallery_no_pictures), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof PageFragment);
    }
}
