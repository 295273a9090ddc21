#!/usr/bin/env bash
# Build step run by Maven (generate-sources): makes R with aapt, unpacks the classes of the
# support-library AARs into target/classes and writes Robolectric's test_config.properties and the
# hosts file of the local replacement server (target/hosts: every name of stubs/server/hosts.txt
# mapped to the server's address, the second argument).
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
repo="$1"
address="${2:-127.0.0.1}"
cd "$base"
mkdir -p target/generated-sources/r target/classes target/test-classes/com/android/tools target/aar
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
  --extra-packages com.calrenor.goldlib:com.calrenor.elegant
for aar in "$repo"/com/android/support/*/28.0.0/*-28.0.0.aar "$repo"/android/arch/*/*/1.1.1/*-1.1.1.aar \
           "$repo"/androidx/test/monitor/1.8.0/monitor-1.8.0.aar; do
  name=$(basename "$aar" .aar)
  # android.arch core and lifecycle both have a runtime-1.1.1: name those by their group too
  case "$aar" in */android/arch/*) name="$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$name" ;; esac
  if [ ! -f "target/aar/$name.jar" ]; then
    unzip -p "$aar" classes.jar > "target/aar/$name.jar" || true   # some AARs hold no classes
    case "$name" in monitor-*) ;; *) [ -s "target/aar/$name.jar" ] && (cd target/classes && unzip -qo "../aar/$name.jar" -x 'META-INF/*' || [ $? = 11 ]) ;; esac
  fi
done
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dalvono.launcherin\n' \
  "$base/target/resources.ap_" "$base/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
# R is compiled here, apart from the sources: the first commit's own copies of R stay out of the compile.
# R's ids are constants compiled into the classes that use them: when they change, those classes are
# compiled again (Maven's incremental compile sees no changed source).
sum=$(cat $(find target/generated-sources/r -name R.java | sort) | md5sum | cut -d' ' -f1)
if [ "$(cat target/r.md5 2>/dev/null)" != "$sum" ]; then
  rm -rf target/classes/com target/test-classes/com/dalvono target/test-classes/com/calrenor target/maven-status
  echo "$sum" > target/r.md5
fi
javac -nowarn -d target/classes $(find target/generated-sources/r -name R.java)
# The JVM of tests and the start resolves names through this file alone (-Djdk.net.hosts.file).
{ grep -v '^\s*\(#\|$\)' stubs/server/hosts.txt | sed "s/^/$address /"
  printf '127.0.0.1 %s\n' "$(uname -n)"; } > target/hosts.tmp && mv target/hosts.tmp target/hosts
