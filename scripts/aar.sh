#!/bin/bash
# Unpacks the AARs that Maven copied to $t/aar (classes into $t/classes) and makes one resource
# table with aapt: R for the app's packages and the libraries', and $t/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/.."
t=${1:-target}
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/generated-sources/r
res=()
pkgs=com.pelnelix.ventures.simplenew:com.pelnelix.ventures.usercenter:com.pelnelix.ventures.tm_qing_news:com.pelbelio.news.mobile.live_xm:hlhj.fhp.burst
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qq -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qq -o "$jar" -d $t/classes -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ]; }
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J $t/generated-sources/r -F $t/resources.ap_
