#!/usr/bin/env bash
# Stops the dynalite stand-in that stubs/dynalite/start.sh started on DYNALITE_PORT (default 4567).
cd "$(dirname "$0")"
PORT="${DYNALITE_PORT:-4567}"
[ -f "dynalite-$PORT.pid" ] || exit 0
kill "$(cat "dynalite-$PORT.pid")" 2>/dev/null || true
rm -f "dynalite-$PORT.pid"
