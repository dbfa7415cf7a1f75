#!/usr/bin/env bash
# Runs before javac (pom.xml, generate-sources): rewrites spectrum's AAR to AndroidX, unpacks
# every AAR's classes onto the class path, links the app's res and assets with the AARs' res
# using Debian's aapt v1, compiles the R classes it writes, and tells Robolectric where the
# manifest and the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/aar $T/generated-sources/r $T/android-extra
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes $T/android-extra

if [ ! -f $T/aars/.jetified ]; then
  java -cp "$T/jetifier/*" build/Jetify.java $T/aars/spectrum-0.7.1.aar $T/spectrum.aar
  mv $T/spectrum.aar $T/aars/spectrum-0.7.1.aar && touch $T/aars/.jetified
fi

res=() pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar) dir=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  case $name in
    monitor-*|espresso-idling-resource-*) out=$T/test-classes ;;  # Robolectric's, for the tests
    *) out=$T/classes ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ ! -f "$jar" ] || unzip -qq -o "$jar" -d $out -x 'META-INF/*' || [ $? = 11 ]  # 11: only META-INF
  done
  if [ "$out" = $T/classes ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

python3 build/fixres.py $T/aar/*/res

# android resources newer than framework-res.apk (API 29) that the libraries name
aapt package -f -x -M build/android-extra/AndroidManifest.xml -S build/android-extra/res \
  -F $T/android-extra/android-extra.apk

aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I $FW -I $T/android-extra/android-extra.apk \
  -J $T/generated-sources/r -F $T/app-resources.apk > $T/aapt.log 2>&1 || status=$?
grep -vE 'Package not found for resource #01|ResourceType W|^$' $T/aapt.log >&2 || true
[ -z "${status:-}" ] || exit "$status"

javac -nowarn -d $T/classes $(find $T/generated-sources/r -name '*.java')

mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app-resources.apk
android_custom_package=com.obmetra.globle.tracesketch.rp
PROPS
