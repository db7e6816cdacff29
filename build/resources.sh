#!/usr/bin/env bash
# Android build steps that Maven lacks: unpacks the AARs that copy-dependencies left in target/aars,
# puts their classes on the class path, compiles src/main/res with their res/ through Debian's aapt
# (R classes for the app and every library package) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
rm -rf "$t/aar" "$t/generated-sources/r" "$t/aar-classes"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/aar-classes/test/com/android/tools"

res=(-S src/main/res)
pkgs=()
for aar in "$t"/aars/main/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # The first commit ships its own R for these two packages.
  case "$p" in androidx.cardview|com.xw.repo|"") ;; *) pkgs+=("$p") ;; esac
done
for aar in "$t"/aars/test/*.aar; do
  unzip -q -o -j "$aar" classes.jar -d "$t/aar/test"
  unzip -q -o "$t/aar/test/classes.jar" -d "$t/aar-classes/test"
done

aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/app.ap_"

cat > "$t/aar-classes/test/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/app.ap_
android_custom_package=com.prirovik.studentconnect
PROPS
