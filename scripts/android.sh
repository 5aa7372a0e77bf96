#!/usr/bin/env bash
# Android side of the Maven build (called by the pom at generate-sources; $1 = target folder):
# unpacks each AAR copied to target/aar, puts its classes on the class path (target/classes),
# links the app's and the AARs' res/ with Debian's aapt into R classes, builds the native
# stand-in library from stubs/ and tells Robolectric where the resources are.
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aar"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    $( [ -d "$root/src/main/assets" ] && echo -A "$root/src/main/assets" ) \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_"

gcc -shared -fPIC -o "$target/native/libNativeImageProcessor.so" "$root/stubs/NativeImageProcessor.c"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=beauty.picshop.neon.horns.devil.photo.editor
PROPS
