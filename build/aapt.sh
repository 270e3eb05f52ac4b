#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in $1/aars (main) and $1/test-aars, then runs aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$1
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(-S src/main/res) pkgs=()
for aar in $(cd "$t/test-aars" && find . -name '*.aar' -printf '%P\n' | sort); do
  d=$t/aar/${aar%.aar} out=$t/test-classes
  mkdir -p "$d" && unzip -qo "$t/test-aars/$aar" -d "$d"
  if [ -f "$t/aars/$aar" ]; then
    out=$t/classes
    [ ! -d "$d/res" ] || res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$out"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
