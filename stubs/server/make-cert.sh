#!/bin/bash
# Makes the back-end stand-in's TLS files: <outdir>/stub.p12 (its self-signed key, for every host in
# stubs/server/hosts) and <outdir>/truststore.p12 (its certificate, for the JVMs that call it).
# Both are PKCS12 with password "changeit". Usage: bash stubs/server/make-cert.sh <outdir>
set -euo pipefail
out="${1:?usage: make-cert.sh <outdir>}"
here="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out"
rm -f "$out/stub.p12" "$out/truststore.p12" "$out/stub.crt"
san="$(grep -v '^#' "$here/hosts" | awk 'NF > 1 { for (i = 2; i <= NF; i++) print "dns:" $i }' | sort -u | paste -sd, -)"
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
	-dname "CN=back-end stand-in" -ext "SAN=$san,ip:127.0.0.1" \
	-storetype PKCS12 -keystore "$out/stub.p12" -storepass changeit -keypass changeit >/dev/null
keytool -exportcert -noprompt -alias stub -keystore "$out/stub.p12" -storepass changeit -rfc -file "$out/stub.crt" >/dev/null
keytool -importcert -noprompt -alias stub -file "$out/stub.crt" \
	-storetype PKCS12 -keystore "$out/truststore.p12" -storepass changeit >/dev/null
echo "stub server certificate for $(echo "$san" | tr ',' '\n' | wc -l) host names in $out"
