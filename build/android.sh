#!/bin/sh
# The Android build steps that plain Maven lacks, run by maven-antrun-plugin before compiling:
# explode the AARs that maven-dependency-plugin copied into target/aar, put their classes on the
# class path (target/classes), and link src/main/res with the AARs' resources through Debian's aapt
# into target/resources.ap_ (the app's resources for Robolectric) and the R classes of every
# package that reads them (target/generated-sources/r).
set -e
T="$(pwd)/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/framework-ext" "$T/resources.ap_"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

PKGS="com.seltatra.gaia:com.lanrelor.ngallery:com.seltatra.dw"
RES=""
if [ -d src/main/res ]; then RES="-S src/main/res"; fi
for aar in "$T"/aar/*.aar; do
    dir="$T/aar-x/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$T/classes" && jar xf "$j"); fi
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects <id name=.../> in values files
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        RES="$RES -S $dir/res"
    fi
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
rm -f "$T/classes/META-INF/MANIFEST.MF"

# androidx core uses android:lStar, which the API 29 framework of Debian lacks: a tiny extra
# framework apk declares it under the id that android-all gives it.
mkdir -p "$T/framework-ext/res/values"
cat > "$T/framework-ext/res/values/public.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
echo '<manifest package="android"/>' > "$T/framework-ext/AndroidManifest.xml"
aapt package -f -x -M "$T/framework-ext/AndroidManifest.xml" -S "$T/framework-ext/res" -F "$T/framework-ext.apk"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
    -I "$FRAMEWORK" -I "$T/framework-ext.apk" --extra-packages "$PKGS" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 \
    | grep -v -e 'entry count inconsistent' -e 'Invalid ID 0x00000000' -e '^$' || true
test -f "$T/resources.ap_"

# Robolectric finds the app's resources and manifest through this file on the test class path.
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" \
    > "$T/test-classes/com/android/tools/test_config.properties"
