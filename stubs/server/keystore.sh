#!/bin/bash
# Makes the web service stand-in's TLS keystore (alias stub, password changeit): one self-signed
# certificate naming every host in stubs/server/hosts as a SAN. Usage: keystore.sh <out.jks>
set -e
out="$1"
[ -n "$out" ] || { echo "usage: $0 <out.jks>" >&2; exit 1; }
[ -f "$out" ] && exit 0
hosts="$(dirname "$0")/hosts"
san=$(awk 'NF >= 2 && $1 !~ /^#/ { printf "%sdns:%s", (n++ ? "," : ""), $2 }' "$hosts")
mkdir -p "$(dirname "$out")"
keytool -genkeypair -keyalg RSA -keysize 2048 -alias stub -storepass changeit -keypass changeit \
	-dname CN=stub -validity 3650 -storetype JKS -keystore "$out" -ext "SAN=$san" >/dev/null 2>&1
