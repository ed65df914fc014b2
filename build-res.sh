#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks each AAR that Maven copied to target/aar (classes.jar
# and libs/*.jar into target/classes, or target/test-classes for test-only AARs), then has aapt
# make R for the app and every library with resources, and the resource APK (with the assets)
# that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/target"
res=(-S ../src/main/res)
packages=()
for kind in app test; do
    classes=classes; [ $kind = test ] && classes=test-classes
    mkdir -p $classes
    for aar in aar/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d $classes
        done
        if [ $kind = app ] && [ -s "$dir/R.txt" ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
        fi
    done
done
mkdir -p generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M ../src/main/AndroidManifest.xml "${res[@]}" -A ../src/main/assets \
    --extra-packages "$extra" -J generated-sources/r -F resources.ap_
