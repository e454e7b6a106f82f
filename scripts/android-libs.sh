#!/usr/bin/env bash
# Run by Maven (generate-sources). Puts the classes of the library AARs that Maven copied to target/aar
# on the class path (target/classes), and links the app's and the libraries' resources with Debian's aapt:
# R.java for the app and each library package, target/resources.ap_, and the test_config.properties
# through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar-unpacked" "$out/generated-sources/r"
mkdir -p "$out/aar-unpacked" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
# AARs that still link against the old support library, rewritten to androidx first
jetify="com.afollestad.material-dialogs.core me.zhanghai.android.materialprogressbar.library com.facebook.android.audience-network-sdk"
for aar in "$out"/aar/*.aar; do
  dir="$out/aar-unpacked/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  for name in $jetify; do
    case "$(basename "$aar")" in "$name"-*)
      java -cp "$out/jetifier/*" scripts/Jetify.java "$aar" "$dir.aar"
      aar="$dir.aar";;
    esac
  done
  unzip -qo "$aar" -d "$dir" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qqo "$jar" -d "$out/classes" -x 'META-INF/*' || [ $? -le 11 ]; }
    # Kotlin finds a library's top-level and extension functions through its module file
    [ -f "$jar" ] && { unzip -qqo "$jar" 'META-INF/*.kotlin_module' -d "$out/classes" || [ $? -le 11 ]; }
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 reads ids in values files only as <item type="id" .../>
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^me\.dorrera\.androidApp$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=me.dorrera.androidApp
PROPS
