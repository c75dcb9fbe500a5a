#!/bin/bash
# Unpacks the AARs Maven copied into target/aars and target/test-aars: their classes go into
# target/classes (test AARs into target/test-aar-classes, which surefire puts on the test class
# path), and aapt links the app's resources with theirs into target/resources.ap_ and writes R
# for the app and for each AAR's package.
set -e
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/classes $T/test-classes $T/unpacked $T/generated-sources/r
unpack() { # dir-of-aars classes-dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/unpacked/$(basename "$aar" .aar)
    [ -e "$2/.${d##*/}" ] && continue
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$(realpath "$OLDPWD/$aar")")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then (cd "$2" && jar xf "$(realpath "$OLDPWD/$j")" && rm -rf META-INF); fi
    done
    touch "$2/.${d##*/}"
  done
}
unpack $T/aars $T/classes
mkdir -p $T/test-aar-classes
unpack $T/test-aars $T/test-aar-classes

RES=(-S src/main/res)
PKGS=com.tencent.huquw
for aar in $T/aars/*.aar; do
  d=$T/unpacked/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then PKGS="$PKGS:$p"; fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${RES[@]}" -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$PKGS"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $T/resources.ap_)
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.tencent.funcam
PROPS
