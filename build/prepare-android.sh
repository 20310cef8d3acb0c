#!/bin/bash
# Run by Maven at generate-sources: puts the AARs' classes on the class paths, makes R with
# Debian's aapt, writes Robolectric's test config and relocates the Android Extensions plugin.
set -euo pipefail
APP_PACKAGE="$1"
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools

unpack() { # aar, classes folder
    local jar dir
    dir=$(mktemp -d)
    unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
    done
    rm -rf "$dir"
}

RES_ARGS=()
PACKAGES=()
for aar in $T/aars/main/*.aar; do
    name=$(basename "$aar" .aar)
    unpack "$aar" $T/classes
    rm -rf "$T/aar-res/$name"
    unzip -q -o "$aar" 'res/*' 'AndroidManifest.xml' -d "$T/aar-res/$name" 2>/dev/null || true
    if [ -d "$T/aar-res/$name/res" ]; then
        RES_ARGS+=(-S "$T/aar-res/$name/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar-res/$name/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $T/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${RES_ARGS[@]}" --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
EOF

PLUGIN=$T/plugins/kotlin-android-extensions-relocated.jar
if [ ! -f $PLUGIN ] || [ $T/plugins/kotlin-android-extensions.jar -nt $PLUGIN ]; then
    echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > $T/plugins/jarjar.rules
    java -jar /usr/share/java/jarjar.jar process $T/plugins/jarjar.rules \
        $T/plugins/kotlin-android-extensions.jar $PLUGIN
fi
