#!/usr/bin/env bash
# Unzips the AARs that Maven copied into <build>/aars (classes into <build>/classes, res for aapt) and runs one
# Debian aapt package: the resource APK Robolectric loads and every R class (app and libraries).
set -euo pipefail
build="$1"
out="$build/aar"
mkdir -p "$out" "$build/classes" "$build/generated-sources/r"
res_args=()
packages=()
for aar in "$build"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$build/classes"; fi
    # aapt 1 rejects <id name="..."/> in values
    if [ -d "$dir/res" ]; then
      { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$build/generated-sources/r" -F "$build/tret.apk"
