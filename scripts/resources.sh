#!/usr/bin/env bash
# Run by Maven (generate-sources, after copy-dependencies). Unpacks each aar in target/aar-files:
# its classes into target/classes, its res/ and manifest package into one aapt run, which writes
# the R classes (com.quadavan.R and one per library package, all with the ids of
# one resource table) and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target U=target/aar-unpacked R=target/generated-sources/r
rm -rf "$U" "$R" && mkdir -p "$U" "$R" "$T/classes"
res=() pkgs=()
for aar in "$T"/aar-files/*.aar; do
  d=$U/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$T/classes"; fi
  done
  [ -d "$d/res" ] || continue
  # aapt 1 refuses <id name="x"/>
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -J "$R" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" \
  --custom-package com.quadavan --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
