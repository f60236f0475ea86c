#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the AARs that Maven copied to target/aars and
# target/test-aars, puts their classes in target/classes and target/test-classes, and compiles
# their res/ with the app's through Debian's aapt, which writes R for the app and each library.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt" >&2; exit 1; }
[ -f $fw ] || { echo "$fw is missing: apt-get install android-framework-res" >&2; exit 1; }

res=() pkgs=()
unpack() { # folder of AARs, folder for their classes
    mkdir -p "target/$2"
    for aar in target/$1/*/*.aar; do
        d=target/unpacked/$(basename "$aar" .aar)
        mkdir -p "$d" && (cd "$d" && jar xf "$root/$aar")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then (cd "target/$2" && jar xf "$root/$j"); fi
        done
        if [ -d "$d/res" ]; then
            # aapt v1 takes ids only as <item type="id" .../>
            sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' "$d"/res/values/*.xml 2>/dev/null || true
            res+=(-S "$d/res")
        fi
        if [ -s "$d/R.txt" ]; then
            pkgs+=("$(sed -nE 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack aars classes
unpack test-aars test-classes

mkdir -p target/generated-sources/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I $fw --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J target/generated-sources/aapt -F target/resources.ap_

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=whiteelephant.share.it.guide
EOF
