#!/usr/bin/env bash
# Runs the app in its host, Robolectric, with the forecast and place-search stand-ins of stubs/ on 127.0.0.1:
# places a widget, runs the worker once, prints what the widget and each screen show and draws them under
# target/start (src/test/java/com/zalvavan/pimiwidget/StartExample.java).
set -euo pipefail
cd "$(dirname "$0")/.."

bash build/packages.sh
mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v 'Robolectric\] WARN\|Matching wrappers\|^SLF4J'
