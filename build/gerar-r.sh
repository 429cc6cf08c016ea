#!/usr/bin/env bash
# Unpacks the AndroidX AARs copied by Maven and generates R (app + every AAR package) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=()
pkgs=()
for scope_dir in "$T"/aar/*; do
  [ -d "$scope_dir" ] || continue
  scope=$(basename "$scope_dir")
  for aar in "$scope_dir"/*.aar; do
    [ -f "$aar" ] || continue
    x="$T/aar-x/$scope/$(basename "$aar" .aar)"
    mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ "$scope" != test ] && [ -d "$x/res" ]; then
      res_args+=(-S "$x/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$extra"
