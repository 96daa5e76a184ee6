#!/usr/bin/env bash
# Android part of the Maven build (run by the pom in generate-sources):
# unpacks the AARs that dependency:copy-dependencies left in target/aar/<scope>, puts their classes on the
# class path (target/classes, target/test-classes), makes library resources readable by Debian's aapt 10,
# and runs aapt once for R (app and libraries) and the resource package with the assets.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-classes $T/aar-test-classes $T/unpacked $T/generated-sources/r

unpack() { # $1 aar, $2 classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir=$T/unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
            find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
        fi
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
    return 0
}

# uCrop 2.2.0 is built on the old support library: rewrite it to AndroidX once.
for aar in $T/aar/compile/ucrop-*.aar; do
    if [ ! -f "$aar.jetified" ]; then
        java -cp "$T/jetifier/*" build/Jetify.java "$aar" "$aar.tmp" 2>/dev/null
        mv "$aar.tmp" "$aar" && touch "$aar.jetified"
    fi
done

RES_ARGS=()
PACKAGES=()
for aar in $T/aar/compile/*.aar; do
    unpack "$aar" $T/aar-classes
    dir=$T/unpacked/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in $T/aar/test/*.aar; do
    [ -e "$T/aar/compile/$(basename "$aar")" ] || unpack "$aar" $T/aar-test-classes
done
cp -r $T/aar-classes/. $T/classes/
cp -r $T/aar-test-classes/. $T/test-classes/

# android:lStar (API 31) is missing from the API 29 framework-res that aapt 10 knows.
LSTAR=$T/lstar
if [ ! -f $LSTAR/lstar.apk ]; then
    mkdir -p $LSTAR/res/values
    cat > $LSTAR/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
    cat > $LSTAR/res/values/attrs.xml <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
    aapt package -f -x -M $LSTAR/AndroidManifest.xml -S $LSTAR/res -I $FRAMEWORK -F $LSTAR/lstar.apk
fi

APP_RES=(); [ -d src/main/res ] && APP_RES=(-S src/main/res)
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${APP_RES[@]}" "${RES_ARGS[@]}" "${ASSETS[@]}" \
    -I $FRAMEWORK -I $LSTAR/lstar.apk --extra-packages "$EXTRA" \
    -J $T/generated-sources/r -F $T/app.ap_ 2> >(grep -v '^ResourceType W' >&2)

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=jack.nameartsmokeeffect.nameartsmokeeffect
PROPS
