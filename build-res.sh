#!/usr/bin/env bash
# Build step called by Maven (pom.xml, generate-sources): unzips the AARs that Maven copied,
# puts their classes on the app's (or, for Robolectric's own, the tests') class path, and runs
# Debian's aapt over the app's and the libraries' resources to make the R classes and the
# resource package that Robolectric loads.
set -euo pipefail
base=$1 aars=$2 gen=$3 apk=$4 classes=$5 testclasses=$6
mkdir -p "$gen" "$classes" "$testclasses"
res=() pkgs=()
for dir in "$aars"/*/; do
  aar=$(ls "$dir"*.aar | head -n 1)
  out="$dir/x"
  if [ ! -f "$out/AndroidManifest.xml" ]; then
    rm -rf "$out" && mkdir -p "$out" && (cd "$out" && jar xf "$aar")
  fi
  case "$(basename "$dir")" in
    monitor*|espresso-idling-resource*) target=$testclasses ;;
    *) target=$classes ;;
  esac
  for jar in "$out/classes.jar" "$out"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target" && jar xf "$jar")
  done
  [ "$target" = "$testclasses" ] && continue
  mkdir -p "$out/res"
  res+=(-S "$out/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$classes/META-INF" "$testclasses/META-INF"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -J "$gen" -F "$apk"
