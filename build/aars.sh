#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, merges their classes into target/classes
# (so javac and surefire find them), and runs Debian's aapt over the app's and the AARs'
# resources: R.java for the app and every library package with a non-empty R.txt, and the
# resources apk that Robolectric loads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
res=()
packages=()
while IFS= read -r aar; do
  dir="$target/aar/${aar#$target/aars/}"
  dir=${dir%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
    done
  fi
  # androidx.core repeats support-compat's resources with other attribute formats: its R is
  # generated from support-compat's
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ $dir != */androidx/core/* ]]; then
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < <(find "$target/aars" -name '*.aar' | sort)
app=()
[ -d "$base/src/main/res" ] && app=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && app+=(-A "$base/src/main/assets")
gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${app[@]}" "${res[@]}" ${extra:+--extra-packages "$extra"} \
  -J "$gen" -F "$target/resources.ap_"
# aapt writes Manifest.java for declared permissions: the given Manifest.java is the one compiled
find "$gen" -type f ! -name R.java -delete
