#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars: their classes go to target/classes, their
# resources with the app's through Debian's aapt, which writes R for the app and for each library.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/resources.ap_
if [ -f $out ] && [ -z "$(find pom.xml src/main/AndroidManifest.xml src/main/res -newer $out)" ]; then exit 0; fi
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/generated-sources/r target/classes
res=() packages=()
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 knows neither <id name=>, a format on android: attributes, nor forward @id/ references
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -J target/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $out
