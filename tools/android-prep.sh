#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied into target/aars (their classes go into target/classes,
# since Maven puts no AAR on a class path), runs Debian's aapt over the project's and the AARs'
# resources to make R and a resource package, and writes the config through which Robolectric
# finds them. Usage: tools/android-prep.sh <target dir>
set -euo pipefail
target=$(readlink -f "$1")
root=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" 
    # This aapt knows ids only as <item type="id">, and its framework has no android:lStar (API 31).
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g' -e 's#<attr name="android:lStar"/>##g' {} +
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "com.brinetia.hex${packages[*]:+:${packages[*]}}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/xmediator.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/xmediator.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.drabenex.xmediator.core
PROPS
