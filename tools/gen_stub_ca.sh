#!/usr/bin/env bash
# Makes the trust material of the local replacement server (stubs/server). Run by hand, once; its
# output is committed:
#   stubs/server/ca.p12     the test CA's key and certificate (PKCS12, password "changeit"); the
#                           server signs its own certificate with it at start, naming every host of
#                           stubs/server/hosts.txt as a subject alternative name
#   stubs/server/trust.p12  the CA certificate alone (PKCS12, password "changeit"): the JVM's trust
#                           store in tests and the start (javax.net.ssl.trustStore, see pom.xml)
#   src/main/res/raw/client the CA certificate alone as a BKS store opened with the code's own
#                           placeholder password "KEYSTORE_PASSWORD" (R.raw.client)
# The CA is test material for this machine only and trusts nothing else.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
repo="${1:-$HOME/.m2/repository}"
bc="$repo/org/bouncycastle/bcprov-jdk18on/1.86/bcprov-jdk18on-1.86.jar"
tmp="$(mktemp -d)"; trap 'rm -rf "$tmp"' EXIT
rm -f "$base/stubs/server/ca.p12" "$base/stubs/server/trust.p12" "$base/src/main/res/raw/client"
keytool -genkeypair -alias ca -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=Local replacement server CA" \
  -ext bc:c -keystore "$base/stubs/server/ca.p12" -storetype PKCS12 -storepass changeit
keytool -exportcert -rfc -alias ca -keystore "$base/stubs/server/ca.p12" -storepass changeit > "$tmp/ca.pem"
keytool -importcert -noprompt -alias ca -file "$tmp/ca.pem" -keystore "$base/stubs/server/trust.p12" \
  -storetype PKCS12 -storepass changeit
keytool -importcert -noprompt -alias ca -file "$tmp/ca.pem" -keystore "$base/src/main/res/raw/client" \
  -storetype BKS -storepass KEYSTORE_PASSWORD \
  -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath "$bc"
