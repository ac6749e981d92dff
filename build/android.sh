#!/usr/bin/env bash
# Does the Android build steps that Maven has no plugin for: unpacks the AARs (jetifying the ones built on the
# support library), runs Debian's aapt over the app's, the AARs' and the stand-ins' resources to make R and the
# resource package, and writes the config that tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/generated-sources/r
args=() pkgs=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" classes.jar -d "$d.probe" 2>/dev/null || true
  if [ -f "$d.probe/classes.jar" ] && [ "$(unzip -p "$d.probe/classes.jar" | grep -ac 'android/support/')" != 0 ] \
      && [ "$(unzip -p "$d.probe/classes.jar" | grep -ac 'androidx/')" = 0 ]; then
    java -cp "$T/jetifier/*" build/Jetify.java "$aar" "$d.aar" 2>/dev/null
    aar="$d.aar"
  fi
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -x "META-INF/*" -d $T/classes 2>/dev/null || [ $? = 11 ]; }
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for m in stubs/*/AndroidManifest.xml; do
  [ -f "$m" ] || continue
  args+=(-S "$(dirname "$m")/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.galrolor.wanourhy' | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.galrolor.wanourhy
CFG
