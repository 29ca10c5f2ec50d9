#!/usr/bin/env bash
# Starts the login server stand-in (stubs/LoginServer.java), runs the command it is given, then stops the stand-in.
cd "$(dirname "$0")/.."
[ -f stubs/keystore.p12 ] || keytool -genkeypair -alias api.example -keyalg RSA -dname CN=api.example -ext SAN=dns:api.example \
    -validity 3650 -storetype PKCS12 -keystore stubs/keystore.p12 -storepass changeit -keypass changeit
java stubs/LoginServer.java &
pid=$!
trap 'kill $pid' EXIT
for i in $(seq 60); do (echo > /dev/tcp/127.0.0.1/443) 2>/dev/null && break; sleep 1; done
"$@"
