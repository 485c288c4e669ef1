#!/bin/bash
# Build step run by Maven before compiling: unpacks the support-library AARs onto the
# class path, makes R (and resources.ap_ for Robolectric) with Debian's aapt, and the
# certificate the stand-ins in stubs/ serve HTTPS with.
set -e
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
A=$T/aars
mkdir -p "$A/x" "$A/test" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=()
PKGS=edu.normerix.aits.auth
for aar in "$A"/*.aar; do
  n=$(basename "$aar" .aar)
  d=$A/x/$n
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
  if [[ $n == androidx.test.* ]]; then
    v=${n%-*}
    cp "$d/classes.jar" "$A/test/${v##*.}.jar"
    continue
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=edu.normerix.aits.uidining
PROPS
[ -f "$T/stubs.jks" ] || keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=dining.example -keystore "$T/stubs.jks" -storepass changeit -keypass changeit \
  -ext SAN=dns:dining.example,dns:auth.example,dns:webservices.example,dns:webservices.university.example,dns:vault.trustcommerce.com,ip:127.0.0.1 >/dev/null 2>&1
