#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs' classes onto the class paths, runs aapt for R (both
# packages and the AARs') and the resources apk that Robolectric reads, and writes the hosts file and the
# trust store that point the code's host names at the stand-in server in stubs/ on this machine.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar/x
mkdir -p $t/aar/x $t/classes $t/test-classes $t/generated-sources/r $t/res $t/tls
res=()
pkgs=com.solnonia.minkspayaepslibrary
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  d=$t/aar/x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  out=$t/classes
  [[ $aar == */test/* ]] && out=$t/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out
  done
  if [[ $aar == */main/* && -d $d/res && -n $(ls -A "$d/res") ]]; then
    res+=(-S "$d/res")
    pkgs+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/res/resources.ap_

for name in localhost admin.service.example prod-mt-api.aeps-provider.example "$(uname -n)"; do
  echo "127.0.0.1 $name"
done > $t/hosts
if [ ! -f $t/tls/truststore.p12 ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=prod-mt-api.aeps-provider.example \
    -addext subjectAltName=DNS:prod-mt-api.aeps-provider.example,DNS:admin.service.example,DNS:localhost,IP:127.0.0.1 \
    -keyout $t/tls/server.key -out $t/tls/server.crt 2>/dev/null
  keytool -importcert -noprompt -alias stub-server -file $t/tls/server.crt -keystore $t/tls/truststore.p12 \
    -storetype PKCS12 -storepass changeit >/dev/null
fi
