#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aars
# (test-only ones to target/test-aars), then links the resources with Debian's aapt into R sources and
# target/resources.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# unpack <aar> <classes dir>: classes.jar and libs/*.jar into the classes dir, res, manifest and R.txt
# into a folder of their own
unpack() {
  local aar=$1 classes=$2 dir
  dir=$unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null
  done
  return 0
}

for aar in "$target"/aars/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/test-aars/*.aar; do
  [ -f "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

# aapt v1 reads neither <id name="x"/> nor a format on an android: attr in a declare-styleable
find "$unpacked" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
  -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
  -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' {} +

res_args=(-S src/main/res)
packages=()
for dir in "$unpacked"/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"

