#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes where the compilers and the tests see them (target/aar-classes for kotlinc,
# target/classes for javac and the tests), makes R with
# Debian's aapt from the app's and the AARs' resources, and writes the config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
rm -rf $t/aar-unpacked $t/aar-classes $t/generated-sources/r
mkdir -p $t/aar-unpacked $t/aar-classes $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=() pkgs=()
for aar in $t/aars/*.aar; do
  d=$t/aar-unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/aar-classes; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -d "$d/res" ] && [ -n "$pkg" ]; then
    # Debian's aapt (Android 10) rejects the newer <id name="…"/> tag.
    { grep -rl '<id ' "$d/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g'
    res+=(-S "$d/res")
    pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}"):org.litepal
cp -rlf $t/aar-classes/. $t/classes/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r --extra-packages "$extra" -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$t/app.ap_
android_custom_package=format.conversion.diy
CONF
