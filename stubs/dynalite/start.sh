#!/usr/bin/env bash
# Stand-in for the cloud DynamoDB service of the report records: dynalite 4.0.0, in memory.
# Start: bash stubs/dynalite/start.sh    Stop: bash stubs/dynalite/stop.sh
# Port: DYNALITE_PORT (default 4567). The app reads its endpoint from the system property
# dynamodb.endpoint or the env var DYNAMODB_ENDPOINT (default http://127.0.0.1:4567).
# Installs dynalite if needed (npm ci), starts it on 127.0.0.1 in the background, waits until it
# answers, then creates the reports table named in ReportsDO's @DynamoDBTable annotation.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${DYNALITE_PORT:-4567}"
URL="http://127.0.0.1:$PORT/"

[ -d node_modules/dynalite ] || npm ci --no-audit --no-fund >&2

# Signature-shaped headers: dynalite needs them, it does not check them.
ddb() {
  curl -s -X POST "$URL" -H "X-Amz-Target: DynamoDB_20120810.$1" \
    -H 'Content-Type: application/x-amz-json-1.0' -H "X-Amz-Date: $(date -u +%Y%m%dT%H%M%SZ)" \
    -H 'Authorization: AWS4-HMAC-SHA256 Credential=standin/20200101/us-east-1/dynamodb/aws4_request, SignedHeaders=host;x-amz-date, Signature=0' \
    -d "$2"
}

if ! ddb ListTables '{}' >/dev/null 2>&1; then
  nohup node node_modules/dynalite/cli.js --host 127.0.0.1 --port "$PORT" --createTableMs 0 \
    > dynalite-$PORT.log 2>&1 &
  echo $! > dynalite-$PORT.pid
  for _ in $(seq 1 100); do
    ddb ListTables '{}' >/dev/null 2>&1 && break
    sleep 0.1
  done
  ddb ListTables '{}' >/dev/null || { echo "dynalite did not start" >&2; cat dynalite-$PORT.log >&2; exit 1; }
fi

TABLE="$(sed -n 's/.*@DynamoDBTable(tableName *= *"\([^"]*\)").*/\1/p' \
  ../../src/main/java/com/dalsatia/radon/dalsatia/classes/nosql/ReportsDO.java)"
[ -n "$TABLE" ] || { echo "no @DynamoDBTable in ReportsDO" >&2; exit 1; }
OUT="$(ddb CreateTable '{"TableName":"'"$TABLE"'",
 "AttributeDefinitions":[{"AttributeName":"SERIAL_NUMBER","AttributeType":"N"},{"AttributeName":"DATE_TIME","AttributeType":"N"}],
 "KeySchema":[{"AttributeName":"SERIAL_NUMBER","KeyType":"HASH"},{"AttributeName":"DATE_TIME","KeyType":"RANGE"}],
 "ProvisionedThroughput":{"ReadCapacityUnits":5,"WriteCapacityUnits":5}}')"
case "$OUT" in
  *TableDescription*|*ResourceInUseException*) echo "dynalite on $URL, table $TABLE" ;;
  *) echo "CreateTable failed: $OUT" >&2; exit 1 ;;
esac
