#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes where javac and the tests find them, and links the app's resources with
# theirs through Debian's aapt, which writes R for the app and for each library package.
# Robolectric reads the linked resources through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t="$PWD/target"
res=(-S src/main/res)
packages=()
# unpack KIND CLASSES: each AAR of target/aar/KIND into its own folder, its classes into CLASSES.
unpack() {
    for aar in "$t/aar/$1"/*.aar; do
        rm -rf "${aar%.aar}" && mkdir -p "${aar%.aar}" "$2"
        (cd "${aar%.aar}" && jar xf "$aar")
        (cd "$2" && jar xf "${aar%.aar}/classes.jar")
    done
}
unpack main "$t/classes"
unpack test "$t/test-aar-classes"
for aar in "$t"/aar/main/*.aar; do
    [ -d "${aar%.aar}/res" ] && res+=(-S "${aar%.aar}/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar%.aar}/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/app.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/app.ap_" \
    "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
