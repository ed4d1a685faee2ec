#!/usr/bin/env bash
# Build step (called by pom.xml): unpacks the AARs that Maven copied into target/aars and their
# classes, then runs Debian's aapt over the app's and the AARs' resources to write R.java and
# the resource APK that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=()
packages=()
while IFS= read -r file; do
    [ -d "${file%.aar}" ] || unzip -qo "$file" -d "${file%.aar}"
done < <(find "$out/aars" -name '*.aar')
while IFS= read -r manifest; do
    aar=$(dirname "$manifest")
    # androidx.test arrives with Robolectric: its classes are for the tests alone
    case $aar in */androidx/test/*) dest=$out/test-classes ;; *) dest=$out/classes ;; esac
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d "$dest" >/dev/null 2>&1
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
    fi
done < <(find "$out/aars" -name AndroidManifest.xml | sort)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.dalranix.blocklist
PROPS
