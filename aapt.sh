#!/usr/bin/env bash
# Run by Maven in initialize: unpacks the AARs that it copied to target/aar (their classes into
# target/classes), rewrites their aapt2-only resource syntax for Debian's aapt v1, builds the R
# classes and the resource APK, and tells Robolectric where they are.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar-x" "$t/gen" && mkdir -p "$t/aar-x" "$t/gen" "$t/classes/com/android/tools"
res=() packages=app.widgets
for aar in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g;
    /<attr [^>]*name="android:/s/ format="[^"]*"//g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && packages+=:$(grep -om1 'package="[^"]*' "$d/AndroidManifest.xml" | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/gen" --extra-packages "$packages" -F "$t/app.ap_"
javac -nowarn -d "$t/classes" $(find "$t/gen" -name '*.java')
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" \
  >"$t/classes/com/android/tools/test_config.properties"
