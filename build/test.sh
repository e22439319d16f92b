#!/usr/bin/env bash
# Builds the app and runs all tests against the backend stand-in, which it starts and stops.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
java stubs/server/RideServer.java > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for i in $(seq 1 120); do
  grep -q "listening" target/server.log 2>/dev/null && break
  kill -0 $server 2>/dev/null || { cat target/server.log; exit 1; }
  sleep 1
done
mvn -B test "$@"
