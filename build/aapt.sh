#!/bin/bash
# Runs in generate-sources: unpacks the AARs, then makes R.java and the resource apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
B="$PWD/target"
FW=/usr/share/android-framework-res/framework-res.apk
PKG=rs.app.wednesdaycoloringbook
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$B/classes" "$B/test-classes" "$B/generated-sources/aapt" "$B/generated-test-resources/aapt/com/android/tools"
# 0. explode each copied .aar into a dir of the same name (sans .aar)
for a in "$B"/aars/*/*.aar; do
  d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
done
# 1. AAR classes.jar (+ libs/*.jar) -> output dirs, so javac/surefire see them
for scope in main test; do
  out="$B/classes"; [ $scope = test ] && out="$B/test-classes"
  for d in "$B"/aars/$scope/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out" || true
    done
  done
done
# 1b. make AAR resources digestible by aapt1: <id name="x"/> shorthand (aapt2-only) -> <item type="id" .../>
find "$B"/aars/main/*/res -path '*/values*' -name '*.xml' -print0 2>/dev/null | xargs -0 -r \
  sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
# 2. resources: app res first (highest priority), then each AAR res dir as overlay
RES=(-S src/main/res); PKGS=()
for d in "$B"/aars/main/*/; do
  [ -d "${d}res" ] || continue
  RES+=(-S "${d}res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FW" "${RES[@]}" -A src/main/assets \
  -J "$B/generated-sources/aapt" --custom-package "$PKG" --extra-packages "$EXTRA" \
  -F "$B/resources.ap_"
cat > "$B/generated-test-resources/aapt/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$PKG
P
