#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied, puts their classes on the class paths, runs aapt for R and the resource apk, and writes
# the file by which Robolectric finds the app's manifest, resources and assets.
set -euo pipefail
target=$1 framework=$2
packages=()
for scope in main test; do
  classes=$target/classes; [ $scope = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$classes" && unzip -qo "$jar" -x 'META-INF/*')
    done
    if [ $scope = main ]; then
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
  done
done
res=()
for dir in "$target"/aars/main/*/; do [ -d "$dir/res" ] && res+=(-S "$dir/res"); done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" -A src/main/assets -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/fbvideos-resources.ap_"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/fbvideos-resources.ap_
android_custom_package=com.fenletia.inc.fbvideos
PROPS
