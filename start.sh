#!/usr/bin/env bash
# Starts the app as a phone would, in Robolectric, with the statistics stand-in of stubs/ running,
# and prints the path of the saved screen:
#   ./start.sh          the alarm clock: SnailAppliction, then the manifest's launcher activity
#   ./start.sh demo     the keep-alive demo: MyApplication with MainActivity
set -euo pipefail
cd "$(dirname "$0")"
case "${1:-clock}" in
    clock) test=AppStartTest#clockStartsWithTheWorkdayAlarmSwitchedOff ;;
    demo) test=AppStartTest#daemonDemoStarts ;;
    *) echo "usage: $0 [clock|demo]" >&2; exit 2 ;;
esac
python3 stubs/stats_server.py &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest="$test" -Dsurefire.failIfNoSpecifiedTests=false
