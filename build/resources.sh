#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (their classes into target/classes), compiles res/ and every AAR's res/ with aapt
# (R.java for the app's package, the other versions' packages and each AAR's package), and writes
# the file through which Robolectric finds the compiled resources.
set -euo pipefail
base=$1 target=$2 framework=$3
app_pkg=com.gartevia.studios.swipeforfacebookfree
packages=com.gartevia.studios.swipeforfacebook:com.gartevia.studios.swipeforfacebookpro
res_args=(-S "$base/res")
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -f "$dir/AndroidManifest.xml" ] || [ "$aar" -nt "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  # javac and the tests find the AAR's classes in the project's own output folder
  marker="$target/classes/.aar-$(basename "$dir")"
  if [ ! -f "$marker" ]; then
    mkdir -p "$target/classes"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    touch "$marker"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages="$packages:$pkg"
  fi
done
mkdir -p "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$target/generated-sources/r" -M "$base/AndroidManifest.xml" \
  "${res_args[@]}" -I "$framework" --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/AndroidManifest.xml
android_custom_package=$app_pkg
PROPS
