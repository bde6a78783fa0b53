#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; run by the pom in generate-sources.
#   1. the AARs' classes.jar go into target/classes (test-scope ones into target/test-classes);
#   2. the database asset DigiSIS.sqlite is made from src/main/db/DigiSIS.sql;
#   3. Debian's aapt makes R.java (app and every library package) and the resource apk;
#   4. Robolectric is told where the manifest and resource apk are.
set -euo pipefail
base=$(cd "$(dirname "$0")/../.." && pwd)
out=$1
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/assets"

# each AAR unpacked beside itself
for aar in "$out"/aar/*/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] && continue
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  # aapt v1 does not know <id name="x"/> in values
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
  fi
done
res_args=(); packages=()
for dir in "$out"/aar/main/*/; do
  [ -f "$dir/classes.jar" ] && (cd "$out/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && (cd "$out/classes" && unzip -qo "$jar" -x 'META-INF/*'); done
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for dir in "$out"/aar/test/*/; do
  [ -d "$out/aar/main/$(basename "$dir")" ] && continue
  [ -f "$dir/classes.jar" ] && (cd "$out/test-classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
done

rm -f "$out/assets/DigiSIS.sqlite"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$out/assets/"
sqlite3 "$out/assets/DigiSIS.sqlite" ".read $base/src/main/db/DigiSIS.sql"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -A "$out/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=org.ralnorix.app.android.digisis
EOF
