#!/usr/bin/env bash
# Build step run by Maven (generate-sources): makes the unpacked AARs usable in a plain Maven build.
# Their classes.jar (and libs/*.jar) go into target/classes, Debian's aapt makes R.java for the app and
# every library package plus the resource apk, and Robolectric finds both through test_config.properties.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/assets"
res=(-S "$top/src/main/res")
pkgs=()
for a in "$target"/aar/*.aar; do
    d=${a%.aar}/
    if [ ! -d "$d" ]; then
        unzip -qo "$a" -d "$d"
        # aapt v1 knows ids only in the older <item type="id"> form.
        [ -d "$d/res/values" ] && sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$d"/res/values/*.xml
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes"
    for j in "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"; done
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$top/src/main/AndroidManifest.xml" \
    "${res[@]}" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.valterix.randomoviegenerator
PROPS
