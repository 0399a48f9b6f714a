#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that copy-dependencies put in target/aar and
# puts their classes on the class paths (target/classes); makes R for the app and for each library
# with aapt, into one resources apk; and tells Robolectric where the manifest and that apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=() packages=()
for aar in $t/aar/*.aar; do
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes -x 'META-INF/*'
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    # aapt rejects these two (attributes defined twice): they copy the support 28.0.0 ones.
    case "$d" in *androidx.core.core-1.0.0 | *androidx.coordinatorlayout.coordinatorlayout-1.0.0) continue ;; esac
    [ -d "$d/res" ] && res+=(-S "$d/res")
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -J $t/generated-sources/r \
    -F $t/resources.apk --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
javac --release 17 -nowarn -d $t/classes $(find $t/generated-sources/r -name R.java)
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
    "$PWD/$t/resources.apk" > $t/test-classes/com/android/tools/test_config.properties
