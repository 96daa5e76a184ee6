#!/usr/bin/env bash
# Compiles the given Java files (and what they reference) with javac into a private folder, without Maven.
# Needs one `mvn -q -B generate-sources` before (AARs unpacked, R generated). Usage: build/check.sh FILE...
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
out=$(mktemp -d)
javac -nowarn -encoding UTF-8 -Xmaxerrs 500 -d "$out" -cp "target/aar-classes:$(cat target/cp.txt)" \
    -sourcepath "src/main/java:stubs:target/generated-sources/r" "$@"
rm -rf "$out"
