#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied, makes R
# and the resource apk with Debian's aapt, puts the AARs' classes on the class paths and writes
# the file through which Robolectric finds the app's manifest and resources.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r
for kind in main test; do
    for aar in $T/aars/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dest="$T/aar-x/$kind/$(basename "$aar" .aar)"
        mkdir -p "$dest"
        unzip -q -o "$aar" -d "$dest"
    done
done
# aapt 1 rejects <id name="..."/> in some AARs' values.
find $T/aar-x/main -path '*/res/values*' -name '*.xml' \
    -exec sed -i -E 's#<id name="([^"]+)"[^/]*/>#<item type="id" name="\1"/>#g' {} +

res=()
pkgs=()
for dir in $T/aar-x/main/*; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_

for jar in $T/aar-x/main/*/classes.jar; do unzip -q -o "$jar" -d $T/classes; done
for jar in $T/aar-x/test/*/classes.jar; do unzip -q -o "$jar" -d $T/test-classes; done

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zennevel.quran.murajaah
PROPS
