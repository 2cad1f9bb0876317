#!/usr/bin/env bash
# Unpacks each copied AAR: classes.jar into classes/ (this module's jar), res/ and the manifest into
# unpacked/<name>/ for aapt, and writes packages.txt (each AAR's package, for aapt's --extra-packages).
set -euo pipefail
target=$1
rm -rf "$target/unpacked"; mkdir -p "$target/classes" "$target/unpacked"
: > "$target/packages.txt"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/unpacked/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" 'res/*' AndroidManifest.xml R.txt classes.jar "libs/*.jar" -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$target/classes"
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -qq -o "$lib" -d "$target/classes"; done
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$target/packages.txt"
  fi
done
rm -rf "$target/classes/META-INF"
# Debian's aapt reads <item type="id"> but not the newer <id> tag.
grep -rlZ '<id ' "$target"/unpacked/*/res/values* 2>/dev/null | xargs -0 -r sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g'
sort -u -o "$target/packages.txt" "$target/packages.txt"
