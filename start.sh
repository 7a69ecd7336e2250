#!/bin/bash
# Builds the app, starts the server stand-in, points the app at it and launches the launcher
# activity under Robolectric. Optional steps (see src/test/java/com/TelreDor/Start.java) drive it:
#   ./start.sh "type txtUsername ann; type txtPassword ann123; click btnLogin"
# It prints what each screen shows and saves PNG screenshots under target/start/.
cd "$(dirname "$0")"
exec mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "-Dsteps=$*"
