#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into AAR_DIR: their classes into target/classes (test-*.aar
# into target/test-classes), their res/
# compiled with src/main/res through Debian's aapt into R.java for the app and each library
# package, the resource package (resources.ap_) and Robolectric's test config.
# Usage: build/aapt.sh AAR_DIR TARGET_DIR
set -euo pipefail
aars=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
fixed=$target/aar-res
rm -rf "$fixed" "$target/generated-sources/r"
mkdir -p "$fixed" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/test-config/com/android/tools"
res_args=(-S src/main/res)
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$fixed/$name
  mkdir -p "$dir"
  unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
  classes=$target/classes
  case $name in test-*) classes=$target/test-classes ;; esac   # androidx.test: tests only
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$package" ] && packages+=("$package")
  [ -d "$dir/res" ] || continue
  # Android 10's aapt reads neither <id name=".."/> nor the android:lStar attribute.
  find "$dir/res" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e '/android:lStar/d' {} +
  res_args+=(-S "$dir/res")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.evsano.piccollage.editor.mirror | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.evsano.piccollage.editor.mirror
PROPS
