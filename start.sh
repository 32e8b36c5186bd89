#!/usr/bin/env bash
# Starts the stand-in backend on 127.0.0.1 and runs the app in Robolectric from its launcher,
# printing the screen it reaches and the texts on it. Port: MINJIAN_STUB_PORT (default 8180).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
java -Drobolectric.usePreinstrumentedJars=false -Dminjian.stub.port="${MINJIAN_STUB_PORT:-8180}" \
    -cp target/test-classes:target/classes:"$(cat target/cp.txt)" com.pelvelin.minjian.Launch
