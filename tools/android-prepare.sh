#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (their classes go to target/classes, the test
# monitor's to target/test-classes), links src/main/res with their resources through Debian's aapt
# into R (target/generated-sources/r) and target/resources.ap_, and tells Robolectric where these lie.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
aar=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
  echo "aapt and android-framework-res are needed: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # $1 aar file, $2 where its classes go
  local dir=${1%.aar}
  if [ ! -d "$dir" ] || [ "$1" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$1")
    if [ -f "$dir/classes.jar" ]; then (cd "$2" && jar xf "$dir/classes.jar"); fi
    # aapt v1 reads <item type="id"/>, not the newer <id/> tag
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    fi
  fi
}
for f in "$aar"/*.aar; do unpack "$f" "$target/classes"; done
for f in "$aar"/test/*.aar; do unpack "$f" "$target/test-classes"; done

res=(); packages=()
for dir in "$aar"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" --auto-add-overlay --extra-packages "$extra" \
  -I "$framework" -F "$target/resources.ap_"

# BuildConfig, as Android's build writes it, from the manifest's version
version_name=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml")
version_code=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml")
cat > "$target/generated-sources/r/com/selsaro/velnodor/BuildConfig.java" <<JAVA
package com.selsaro.velnodor;

public final class BuildConfig {
  public static final int VERSION_CODE = $version_code;
  public static final String VERSION_NAME = "$version_name";
}
JAVA

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.selsaro.velnodor
PROPS
