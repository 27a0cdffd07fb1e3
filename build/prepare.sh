#!/bin/bash
# Runs in generate-sources: unpacks the classes of the .aar dependencies (main ones into
# target/classes, test-only ones into target/test-classes), then compiles the Android resources
# with aapt into target/resources.ap_ and generates R into target/generated-sources/r.
set -e
framework_res=$1
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar/jars
unpack() { # aar, destination
  local d=$t/aar/jars/$(basename "$1" .aar)
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$OLDPWD/$1")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$2" && jar xf "$OLDPWD/$j"); fi
  done
}
for a in $t/aar/main/*.aar; do unpack "$a" $t/classes; done
for a in $t/aar/all/*.aar; do
  if [ ! -f $t/aar/main/$(basename "$a") ]; then unpack "$a" $t/test-classes; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I "$framework_res" -J $t/generated-sources/r -F $t/resources.ap_
