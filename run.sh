#!/usr/bin/env bash
# Builds what the example needs and starts it in run/ (config files go to run/config/); console lines
# come from standard input, e.g.  printf '/fapindustry status\nquit\n' | ./run.sh
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)"
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
mvn -q install -DskipTests -pl example -am
mvn -q -pl example org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
    -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
CP="$(cat example/target/classpath.txt):$PWD/example/target/classes"
mkdir -p run
cd run
exec java --sun-misc-unsafe-memory-access=allow -cp "$CP" example.Start
