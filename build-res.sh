#!/usr/bin/env bash
# Unpacks the aar dependencies (classes into target/classes) and runs aapt once over
# the app's resources and those of every aar, generating R into target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-x"
extra=()
resdirs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    [ -f "$dir/classes.jar" ] && (cd "$T/classes" && jar xf "../aar-x/$name/classes.jar")
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && jar xf "../../$j") || true; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$T/classes/META-INF"
pkgs=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -A src/main/assets \
  --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  -I /usr/share/android-framework-res/framework-res.apk
