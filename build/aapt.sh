#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes go on the class path), then
# compiles src/main/res with the libraries' resources through Debian's aapt, which makes R for the
# app and for every library package and the resource file that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar, folder its classes go to
    local dir=$T/aar/x/$(basename "$1" .aar)
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 knows neither <id name=...> in values nor a format on an android: attr.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
            -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    fi
}

if [ ! -f $T/aar/unpacked ]; then
    mkdir -p $T/classes $T/test-classes
    for aar in $T/aar/test/*.aar; do unpack "$aar" $T/test-classes; done
    for aar in $T/aar/main/*.aar; do unpack "$aar" $T/classes; done
    touch $T/aar/unpacked
fi

res=() packages=() ids=$T/aar/ids/values
mkdir -p $ids $T/generated-sources/r
for aar in $T/aar/main/*.aar; do
    dir=$T/aar/x/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
# Material refers to ids before it declares them, which aapt v1 refuses: declare them all first.
{
    echo '<resources>'
    cat $T/aar/x/*/R.txt | awk '$2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' | sort -u
    echo '</resources>'
} > $ids/ids.xml

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -S $T/aar/ids -I $FRAMEWORK -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/chargemeter.ap_
