#!/bin/bash
# helper: javac over all sources (app + stubs + R) without maven; prints errors. Usage: tools/javac-check.sh [grep-filter]
cd /work/main
find src/main/java stubs/sdk target/generated-sources/r -name '*.java' > /tmp/srcs.$$
javac -nowarn -encoding UTF-8 -Xmaxerrs 5000 -d /tmp/jc.$$ -cp "$(cat target/cp.txt):target/classes" @/tmp/srcs.$$ 2>&1 | grep -E "${1:-error}" ; rm -rf /tmp/jc.$$ /tmp/srcs.$$
