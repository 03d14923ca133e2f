#!/usr/bin/env bash
# Unpacks each AAR that Maven copied into target/aar, puts its classes.jar on the class path (target/classes)
# and makes R for the app and for every AAR that has resources, with Debian's aapt, into target/resources.ap_.
set -eu
target="$1"; frameworkRes="$2"
cd "$(dirname "$0")/.."
root="$PWD"
aar="$target/aar"
mkdir -p "$target/classes" "$target/generated-sources/r"
res=(); pkgs=""
for f in "$aar"/*.aar; do
  d="${f%.aar}"; rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  if [ -f "$d/classes.jar" ]; then (cd "$target/classes" && jar xf "$d/classes.jar"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
assets=()
if [ -d "$root/src/main/assets" ]; then assets=(-A "$root/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" "${assets[@]}" \
  -I "$frameworkRes" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "${pkgs#:}"
