#!/usr/bin/env bash
# Stand-in server set-up (stubs/server): maps the host names the app calls to this machine in a JVM hosts file and makes
# a certificate for them, with a trust store that the JVM is started with (pom.xml's surefire argLine).
set -euo pipefail
root=$(cd "$(dirname "$0")/../.." && pwd)
out=$root/target/stub
hosts="api.example apidata.example apidata.vendor.example apidata.sample.example nodes.example www.gstatic.com www.google.com cp.cloudflare.com"
[ -f "$out/trust.p12" ] && exit 0
mkdir -p "$out"
: > "$out/hosts"
for h in $hosts; do echo "127.0.0.1 $h" >> "$out/hosts"; done
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "san=${san%,}" \
  -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias stub -keystore "$out/server.p12" -storepass changeit -file "$out/stub.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$out/stub.cer" -keystore "$out/trust.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
