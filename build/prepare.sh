#!/usr/bin/env bash
# Before compiling: links src/main/java into target/src, less each file or folder named in left-out.txt,
# then runs Debian's aapt on the manifest, src/main/res and the AARs' res (unpacked by build/aars) to
# write R for every package that uses it and the resource APK that Robolectric loads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
aars=$root/build/aars/target
rm -rf "$target/src" "$target/generated-sources/r"
mkdir -p "$target/src" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
cp -rs "$root/src/main/java/." "$target/src/"
{ grep -v '^\s*\(#\|$\)' "$root/left-out.txt" || true; } | awk '{print $1}' | while read -r p; do
  rm -rf "$target/src/${p#src/main/java/}"
done

res=(-S "$root/src/main/res")
for d in "$aars"/unpacked/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
extra=$( (cat "$aars/packages.txt"; grep -v '^\s*\(#\|$\)' "$root/build/r-packages.txt") | sort -u | paste -sd: -)
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
  "${res[@]}" "${assets[@]}" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.garrara.oksavingbank
EOP
