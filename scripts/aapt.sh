#!/usr/bin/env bash
# Makes the Android resources for the build, as Gradle would: the merged manifest (package = the
# application id), R.java for the app, the player module and each library, the resource APK that
# Robolectric reads, and the AARs' classes on the class path. Usage: scripts/aapt.sh <build dir>
set -euo pipefail
out=$1
aars=$out/aars
appid=$(sed -n 's/.*APPLICATION_ID = "\([^"]*\)".*/\1/p' src/main/java/com/obvelin/tv/BuildConfig.java)
sed "s/package=\"com.obvelin.tv\"/package=\"$appid\"/; s/\${applicationId}/$appid/g" src/main/AndroidManifest.xml > "$out/AndroidManifest.xml"

res=() pkgs=(com.my.tv.exoplayermodule)
mkdir -p "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
for aar in "$aars"/*.aar; do
    d=${aar%.aar}
    [ "$aar" -nt "$d" ] && rm -rf "$d" "$out/classes/.aars" && unzip -qo "$aar" -d "$d"
done
if [ ! -f "$out/classes/.aars" ]; then
    for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
    done
    touch "$out/classes/.aars"
fi
for d in "$aars"/*/; do
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M "$out/AndroidManifest.xml" -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
    -J "$out/generated-sources/r" --custom-package com.obvelin.tv \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
# The app keeps its Manifest class in its sources; aapt writes one too once the manifest declares a permission.
rm -f "$out/generated-sources/r/com/obvelin/tv/Manifest.java"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$out/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.obvelin.tv
PROPS
