#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aars (classes into target/classes) and makes one
# resource table with aapt: target/resources.ap_ for Robolectric and every R class for javac.
# The test-only aars (Robolectric's) give their classes to target/test-classes and nothing else.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r
mkdir -p aar classes test-classes generated-sources/r
res=()
packages=(com.google.android.gms com.norvetro.daemon)
for file in aars/*.aar; do
    dir=aar/$(basename "$file" .aar)
    unzip -qo "$file" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2))
done
for file in test-aars/*.aar; do
    if [ ! -f "aars/$(basename "$file")" ]; then
        unzip -p "$file" classes.jar > aar/test.jar
        unzip -qo aar/test.jar -d test-classes
    fi
done
aapt package -f -m --auto-add-overlay \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
