#!/usr/bin/env bash
# Starts the stand-in proxy of stubs/ (not the product: see README) with the freshly built plugin jar in
# the plugins/ folder of a run folder (RUN, default run/), reading its lines from standard input.
# Given a VERSION, it first starts the stand-in update endpoint answering VERSION for resource 78505, points
# the proxy's JVM at it, and stops it when the proxy stops.
set -e
cd "$(dirname "$0")/.."
jar=$PWD/stubs/target/standin-proxy.jar
mkdir -p "${RUN:=run}/plugins"
cp target/DranoDex.jar "$RUN/plugins/"
cd "$RUN"
settings=()
if [ -n "$1" ]; then
  rm -f update.p12
  keytool -genkeypair -keystore update.p12 -storepass standin -alias api -keyalg RSA -validity 1 \
    -dname CN=api.spigotmc.org -ext san=dns:api.spigotmc.org 2>/dev/null
  echo "127.0.0.1 api.spigotmc.org" > hosts
  java -cp "$jar" stubs.UpdateEndpoint update.p12 standin 78505="$1" &
  endpoint=$!
  trap 'kill $endpoint; wait $endpoint' EXIT
  for _ in $(seq 100); do (: < /dev/tcp/127.0.0.1/443) 2>/dev/null && break; sleep 0.1; done
  settings=(-Djdk.net.hosts.file=hosts -Djavax.net.ssl.trustStore=update.p12 -Djavax.net.ssl.trustStorePassword=standin)
fi
java "${settings[@]}" -jar "$jar"
