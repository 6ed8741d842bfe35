#!/usr/bin/env bash
# Called by Maven (maven-antrun-plugin, phase generate-sources).
#  1. extracts each AAR that maven-dependency-plugin copied to target/aar/{main,test}
#     into its own folder target/aars/{main,test}/<file name>/, and merges the main ones' assets
#     with the app's
#  2. runs aapt over src/main/res + every main AAR's res/, producing
#       target/generated-sources/r/**/R.java  (app R + an R for each AAR package with an R.txt)
#       target/app-res.apk                    (binary resources for Robolectric)
#  3. writes target/test-classes/com/android/tools/test_config.properties
# (classes.jar of each AAR is unzipped onto the class paths by antrun afterwards)
# Usage: android-res.sh <basedir> <build dir> <app package> <java.home>
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3; JAR=$4/bin/jar
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "need Debian packages: apt-get install aapt android-framework-res" >&2
  exit 1
fi

for scope in main test; do
  rm -rf "$OUT/aars/$scope"; mkdir -p "$OUT/aars/$scope"
  for aar in "$OUT/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="$OUT/aars/$scope/$(basename "$aar" .aar)"
    mkdir -p "$d"; (cd "$d" && "$JAR" xf "$aar")
  done
done

GEN=$OUT/generated-sources/r
APK=$OUT/app-res.apk
rm -rf "$GEN"; mkdir -p "$GEN"

res_args=(-S "$BASE/src/main/res")
extra=()
for d in "$OUT/aars/main"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# the app's assets merged with those of the AARs (PdfBox ships its fonts and glyph lists there)
ASSETS=$OUT/merged-assets
rm -rf "$ASSETS"; mkdir -p "$ASSETS"
for d in "$OUT/aars/main"/*/assets "$BASE/src/main/assets"; do
  [ -d "$d" ] && cp -r "$d/." "$ASSETS/"
done
asset_args=(-A "$ASSETS")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FW" \
  -J "$GEN" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -F "$APK"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_custom_package=$PKG
PROPS
