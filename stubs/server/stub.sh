#!/usr/bin/env bash
# Build steps around the stand-in server (stubs/server/StubServer.java), run by the pom:
#   stub.sh prepare <dir> <ip> <java.home> <storepass>  compiles the server into <dir>/classes
#       (target/stub-server in the pom), writes <dir>/hosts ("<ip> host ..." for -Djdk.net.hosts.file) from hosts.txt,
#       and makes a self-signed key (SAN = every host) and a PKCS12 trust store with its certificate.
#   stub.sh start <dir> <java.home> <server args...>  starts the server in the background, to end with the
#       Maven JVM that runs this script, and waits until it reports "ready"; fails on its error or after 30 s.
set -euo pipefail
cd "$(dirname "$0")/../.."
out=${2:?usage: stub.sh prepare|start <dir> ...}
kt() { "$jbin/keytool" "$@" >>"$out/keytool.log" 2>&1 || { cat "$out/keytool.log" >&2; exit 1; }; }
case "$1" in
prepare)
  ip=$3; jbin=$4/bin; pass=$5
  rm -rf "$out"; mkdir -p "$out/classes"
  "$jbin/javac" -nowarn -d "$out/classes" stubs/server/*.java
  hosts=$(sed -e 's/#.*//' stubs/server/hosts.txt | xargs)
  printf '%s %s\n127.0.0.1 localhost\n' "$ip" "$hosts" > "$out/hosts"
  san=$(printf 'dns:%s,' $hosts); san=${san%,}
  kt -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass "$pass" \
    -alias stub -keyalg RSA -keysize 2048 -validity 30 -dname "CN=stub server" -ext "SAN=$san"
  kt -exportcert -rfc -keystore "$out/server.p12" -storepass "$pass" -alias stub -file "$out/server.crt"
  kt -importcert -noprompt -keystore "$out/truststore.p12" -storetype PKCS12 -storepass "$pass" \
    -alias stub -file "$out/server.crt"
  ;;
start)
  jbin=$3/bin; shift 3
  "$jbin/java" -cp "$out/classes" StubServer "$@" --watch "$PPID" </dev/null >/dev/null 2>&1 &
  limit=300
  for ((i = 0; i < limit; i++)); do
    if [ -s "$out/status" ]; then
      s=$(cat "$out/status")
      [ "$s" = ready ] && exit 0
      echo "stub server did not start: $s" >&2; exit 1
    fi
    sleep 0.1
  done
  echo "stub server not ready after 30 s (see $out/server.log)" >&2; exit 1
  ;;
*) echo "usage: $0 prepare <dir> <ip> <java.home> <storepass> | start <dir> <java.home> <server args...>" >&2; exit 2 ;;
esac
