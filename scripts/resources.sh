#!/usr/bin/env bash
# Builds the Android resources with Debian's aapt: unpacks each aar (its classes.jar into
# target/classes), writes R.java for the app and the aars' packages, the resource apk, and the
# test_config.properties that Robolectric reads.
set -euo pipefail
target=$(realpath -m "$1"); gen=$(realpath -m "$2")
root=$(cd "$(dirname "$0")/.." && pwd)
main="$root/src/main"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$gen" "$target/aar"; mkdir -p "$gen" "$target/aar" "$target/classes"
res_args=(); packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$gen" -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" \
  --auto-add-overlay --extra-packages "$extra" -A "$main/assets" -0 wav \
  -I "$framework" -F "$target/resources.ap_"
# The project keeps its own Manifest.java.
rm -f "$gen/org/brirevan/sportpk/Manifest.java"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_custom_package=org.brirevan.sportpk
PROPS
