#!/usr/bin/env bash
# Starts the app (SplashActivity) under Robolectric with the stand-ins from stubs/ and writes a
# PNG of the screen it shows to target/screen.png. Needs what tools/test.sh installs.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/dynalite/start.sh
trap 'bash stubs/dynalite/stop.sh' EXIT
mvn -B -q test-compile
mvn -B -q exec:exec -Dexec.classpathScope=test -Dexec.executable=java \
  -Dexec.args="-Drobolectric.usePreinstrumentedJars=false -cp %classpath com.dalsatia.radon.dalsatia.standins.StartApp"
