#!/usr/bin/env bash
# Unpacks the AARs (copied to target/aar) and their classes.jar files into target/classes (so they are on the class path), and makes the R
# classes (this module's and every AAR's package) and the resources.apk that Robolectric loads,
# with Debian's aapt against /usr/share/android-framework-res/framework-res.apk.
set -euo pipefail
target="$1"; aar="$target/aar"; cd "$(dirname "$0")/.."
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
mkdir -p "$target/classes"
for file in "$aar"/*.aar; do rm -rf "${file%.aar}"; unzip -qqo "$file" classes.jar 'res/*' AndroidManifest.xml -d "${file%.aar}" || [ $? -eq 11 ]; done
# Debian's aapt predates the <id> tag in values files: write those as <item type="id">.
sed -i 's|<id name=\("[^"]*"\)/>|<item type="id" name=\1/>|g' "$aar"/*/res/values/values.xml
# and it knows the framework attributes of its own framework-res only: drop the newer ones that the AARs name.
known=$(aapt dump resources /usr/share/android-framework-res/framework-res.apk | sed -n 's/.*android:attr\/\([A-Za-z_]*\).*/\1/p' | sort -u)
for name in $(grep -oh 'name="android:[A-Za-z_]*"' "$aar"/*/res/values*/*.xml | sed 's/name="android:\(.*\)"/\1/' | sort -u | comm -23 - <(echo "$known")); do
  sed -i "/name=\"android:$name\"/d" "$aar"/*/res/values*/*.xml
done
for jar in "$aar"/*/classes.jar; do (cd "$target/classes" && unzip -qqo "$jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.version') || [ $? -eq 11 ]; done
res=(-S src/main/res); pkgs=()
for dir in "$aar"/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -f "$dir/AndroidManifest.xml" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id -M example/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$(realpath --relative-to="$PWD" "$target/resources.apk")
android_merged_manifest=$PWD/example/AndroidManifest.xml
android_custom_package=com.vellazo.feature.contest_details
PROPS
