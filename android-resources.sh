#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml); cwd = project basedir.
# Input : target/aars/<scope>/*.aar, copied there by maven-dependency-plugin:copy-dependencies.
# Output: <classes>/       classes.jar (+ libs/*.jar) of every compile/runtime/provided aar
#         <test-classes>/  classes.jar of every test-scope aar (androidx.test:monitor, needed by Robolectric)
#         target/generated-sources/r/  R.java for the app package and for every aar's package
#         target/resources.ap_         aapt-packaged resources (binary manifest, resources.arsc, res/, assets/)
#         <test-classes>/com/android/tools/test_config.properties  -> tells Robolectric where they are
set -euo pipefail

BUILD_DIR=$1          # ${project.build.directory}
CLASSES=$2            # ${project.build.outputDirectory}
TEST_CLASSES=$3       # ${project.build.testOutputDirectory}
MAIN=$PWD/src/main
MANIFEST=$MAIN/AndroidManifest.xml
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "$tool missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
APP_PACKAGE=$(manifest_package "$MANIFEST")

EXPLODED=$BUILD_DIR/aars-exploded
GEN=$BUILD_DIR/generated-sources/r
rm -rf "$EXPLODED" "$GEN"
mkdir -p "$EXPLODED" "$GEN" "$CLASSES" "$TEST_CLASSES"

aapt_args=(-S "$MAIN/res")            # app resources first: the first -S wins on conflicts
if [ -d "$MAIN/assets" ]; then aapt_args+=(-A "$MAIN/assets"); fi
packages=""

shopt -s nullglob
for aar in "$BUILD_DIR"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir=$EXPLODED/$scope/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ "$scope" = test ]; then dest=$TEST_CLASSES; else dest=$CLASSES; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  if [ "$scope" = test ]; then continue; fi   # test-only aars give classes, not app resources
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then aapt_args+=(-S "$dir/res"); fi
  if [ -n "$(ls -A "$dir/assets" 2>/dev/null)" ]; then aapt_args+=(-A "$dir/assets"); fi
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && [[ ":$packages:" != *":$pkg:"* ]]; then
    packages=${packages:+$packages:}$pkg
  fi
done

# Library code references <its package>.R, which is not inside classes.jar:
# --extra-packages makes aapt write an R.java (same ids) for each aar package too.
if [ -n "$packages" ]; then aapt_args+=(--extra-packages "$packages"); fi

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${aapt_args[@]}" \
  -J "$GEN" \
  -F "$BUILD_DIR/resources.ap_"

# Robolectric 4.18.1 (RobolectricTestRunner -> DefaultManifestFactory) reads exactly these three keys.
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$BUILD_DIR/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "android-resources.sh: R.java for $APP_PACKAGE and ${packages//:/ }"
