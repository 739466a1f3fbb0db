#!/bin/bash
# build-res.sh main BASEDIR TARGETDIR FRAMEWORK_RES_APK
#   unpacks TARGET/aar-files/*.aar into TARGET/aars/<name>/ and their classes.jar + libs/*.jar into
#   TARGET/classes, then runs Debian's aapt over src/main/res + every AAR's res/ and writes
#     TARGET/generated-sources/r/**/R.java  (the app package and every AAR package with resources)
#     TARGET/resources.ap_                  (binary resources and assets for Robolectric)
#     TARGET/test-classes/com/android/tools/test_config.properties
# build-res.sh test-classes TARGETDIR
#   unpacks the classes of the test-only AARs (TARGET/test-aar-files) into TARGET/test-classes
set -euo pipefail

unpack() { # unpack AARDIR OUTDIR CLASSESDIR
  local f n
  shopt -s nullglob
  for f in "$1"/*.aar; do
    n=$(basename "$f" .aar)
    rm -rf "$2/$n"; mkdir -p "$2/$n"
    unzip -q -o "$f" -d "$2/$n"
    # exit code 11: nothing left once META-INF is left out (empty umbrella AARs such as support-v4)
    [ -f "$2/$n/classes.jar" ] && { unzip -q -o "$2/$n/classes.jar" -d "$3" -x 'META-INF/*' || [ $? -eq 11 ]; }
    for j in "$2/$n"/libs/*.jar; do unzip -q -o "$j" -d "$3" -x 'META-INF/*' || [ $? -eq 11 ]; done
  done
  return 0
}

if [ "$1" = test-classes ]; then
  T=$2; mkdir -p "$T/test-classes"
  unpack "$T/test-aar-files" "$T/test-aars" "$T/test-classes"
  exit 0
fi

BASE=$2; T=$3; FW=$4
GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
unpack "$T/aar-files" "$T/aars" "$T/classes"

res_args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$T/aars"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

assets_args=()
[ -d "$BASE/src/main/assets" ] && assets_args=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets_args[@]}" \
  -I "$FW" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_"

# aapt writes Manifest.java for the declared permission; the checked-in one stays
rm -f "$GEN/com/jalvenex/android/Manifest.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=com.jalvenex.android
P
