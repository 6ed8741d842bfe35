#!/usr/bin/env bash
# Stops the dynalite stand-in started by stubs/dynalite/start.sh (its pid is in dynalite.pid).
cd "$(dirname "$0")"
[ -f dynalite.pid ] || exit 0
kill "$(cat dynalite.pid)" 2>/dev/null || true
rm -f dynalite.pid
