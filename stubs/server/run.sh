#!/bin/bash
# Starts the backend replacement (stubs/server) on 127.0.0.1; port from $1, default 8080.
set -e
cd "$(dirname "$0")/../.."
mvn -q -B test-compile -Dmaven.test.skip.exec=true
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/server.cp >/dev/null
exec java -cp "target/test-classes:$(cat target/server.cp)" stubserver.BackendServer "${1:-8080}"
