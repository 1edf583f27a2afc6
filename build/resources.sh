#!/usr/bin/env bash
# Called by the pom (generate-sources). Takes classes.jar, res and the manifest out of each AAR that
# Maven copied to $1, puts the classes on the class path ($4: target/classes), and runs Debian's aapt once
# on the app's resources and the AARs' resources: R for com.telvefen.sdls and for each AAR package that
# has an R.txt, and for the scanner com.lorrovik.capture (into $2), and the resource APK that Robolectric loads ($3).
set -euo pipefail
aar=$1 gen=$2 apk=$3 classes=$4
res=(-S src/main/res) pkgs=""
for a in "$aar"/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$a" classes.jar AndroidManifest.xml R.txt res 2>/dev/null || true)
    # aapt 1 knows <item type="id"/>, not the newer <id/>
    find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    [ -f "$d/classes.jar" ] && (cd "$classes" && jar xf "$d/classes.jar" && rm -rf META-INF/*.kotlin_module)
  fi
  # utilcode's own screens need appcompat's themes; the parts the app calls use no resources
  case "$d" in *utilcode*) continue ;; esac
  [ -s "$d/R.txt" ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
done
mkdir -p "$gen" src/main/assets
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "com.lorrovik.capture${pkgs}" -F "$apk"
