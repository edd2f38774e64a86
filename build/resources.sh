#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml). Maven copies the AARs to target/aar; this unpacks
# them, puts their classes on the class paths (target/classes, or target/test-classes for the
# test-only ones), and has Debian's aapt make R and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar/unpacked" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar/unpacked" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/assets"
cp -r src/main/assets/. "$T/assets/"
res=(-S src/main/res)
packages=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    out="$T/classes"
    if [[ $aar == "$T/aar/test/"* ]]; then
        [ -e "$T/aar/main/$name.aar" ] && continue
        out="$T/test-classes"
    fi
    dir="$T/aar/unpacked/$name"
    unzip -qqo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$out" -x 'META-INF/*' > /dev/null
    done
    [ "$out" = "$T/test-classes" ] && continue
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$T/assets/"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A "$T/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=com.valsavo.contacttiles
PROPERTIES
