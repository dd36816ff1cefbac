#!/usr/bin/env bash
# Build step (run by exec-maven-plugin in generate-sources): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class path, and runs Debian's
# aapt over the app's resources and theirs to make R (com.js.litv.home.R and each AAR's R)
# and the resource package that Robolectric loads.
set -euo pipefail
base="$1"; target="$base/target"
main="$target/aars/main"; all="$target/aars/all"; work="$target/aars/unpacked"
mkdir -p "$work" "$target/aar-classes" "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r"
res_args=(); pkgs=()
for aar in "$main"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir="$work/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$target/aar-classes" && unzip -qq -o "$jar" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true)
    done
    if [ -d "$dir/res" ]; then
      # Forms that aapt v1 refuses.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# Test-only AARs (androidx.test's monitor for Robolectric): classes beside the test classes.
for aar in "$all"/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$main/$(basename "$aar")" ] && continue
  name=$(basename "$aar" .aar); dir="$work/test-$name"
  if [ ! -f "$dir/.done" ]; then
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && (cd "$target/aar-test-classes" && unzip -qq -o "$dir/classes.jar" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true)
    touch "$dir/.done"
  fi
done
cp -r "$target/aar-classes/." "$target/classes/"
extra=$(IFS=:; echo "${pkgs[*]}")
# The app's assets and those the build adds (target/assets, e.g. jQuery from its package).
mkdir -p "$target/assets"; [ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
assets=(-A "$target/assets")
# aapt v1 reads API 29's attributes, which lack the foreground service type specialUse (API 34):
# it gets a copy of the manifest without that value (Robolectric reads the manifest itself).
mkdir -p "$target/aapt-manifest"
sed 's/ android:foregroundServiceType="specialUse"//' "$base/src/main/AndroidManifest.xml" > "$target/aapt-manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$target/aapt-manifest/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/app.ap_"
