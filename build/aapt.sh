#!/bin/sh
# Run by Maven (antrun) in target/: unpacks the support-library AARs that copy-dependencies left in aars/,
# puts their classes in classes/ (javac and surefire both read it), makes R with Debian's aapt from
# src/main/res and the AARs' res (an R for the Zendesk SDK stand-in too), and tells Robolectric where the
# resources and manifest are.
set -e
base=$1
framework=$2
mkdir -p classes test-classes/com/android/tools generated-sources/r
res="-S $base/src/main/res"
packages=""
for f in aars/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ]; then
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d classes
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res="$res -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && packages="$packages${packages:+:}$p"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" $res -I "$framework" \
  -J generated-sources/r -F resources.ap_ --extra-packages "$packages:com.zendesk.sdk"
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.weltaza.astrq
PROPS
