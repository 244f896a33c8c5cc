#!/usr/bin/env bash
# Usage: android-res.sh BASEDIR GEN_DIR CLASSES_DIR TEST_CLASSES_DIR
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R with Debian's aapt.
set -euo pipefail
BASEDIR=$1 GEN=$2 CLASSES=$3 TEST_CLASSES=$4
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK" ]; then
  echo "[android-res] aapt or framework-res.apk missing: running build/install-tools.sh"
  bash "$(dirname "$0")/install-tools.sh"
fi
unzip_to() { mkdir -p "$2"; if command -v unzip >/dev/null 2>&1; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
unjar() { local tmp; tmp=$(mktemp -d); unzip_to "$1" "$tmp"; rm -rf "$tmp/META-INF"; mkdir -p "$2"; cp -r "$tmp/." "$2/"; rm -rf "$tmp"; }
manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
RES_ARGS=() PKGS=(jd.cdyjy.jimcore)
for kind in aar aar-test; do
  dest=$CLASSES; [ "$kind" = aar-test ] && dest=$TEST_CLASSES
  [ -d "$GEN/$kind" ] || continue
  for aar in "$GEN/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$GEN/unpacked/$(basename "$aar" .aar); rm -rf "$dir"; mkdir -p "$dir"; unzip_to "$aar" "$dir"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do if [ -f "$j" ]; then unjar "$j" "$dest"; fi; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
    if [ -f "$dir/AndroidManifest.xml" ]; then p=$(manifest_package "$dir/AndroidManifest.xml"); if [ -n "$p" ]; then PKGS+=("$p"); fi; fi
  done
done
rm -rf "$GEN/assets"; mkdir -p "$GEN/assets"
if [ -d "$BASEDIR/src/main/assets" ]; then cp -r "$BASEDIR/src/main/assets/." "$GEN/assets/"; fi
rm -rf "$GEN/r"; mkdir -p "$GEN/r"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
set -x
aapt package -f -m --auto-add-overlay -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" ${RES_ARGS[@]+"${RES_ARGS[@]}"} -A "$GEN/assets" -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" -J "$GEN/r" -F "$GEN/resources.ap_"
