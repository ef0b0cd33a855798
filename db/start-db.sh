#!/bin/bash
# Throwaway PostgreSQL cluster on 127.0.0.1 standing in for the Oracle database.
# usage: db/start-db.sh [start|stop]
#   start (default): installs the Debian package postgresql when missing, creates the cluster in
#   $TAS_DB_DIR (default /tmp/tas-pgdata) if needed, starts it on port $PGPORT_TAS (default 55432),
#   recreates the database tas (user tas, password tas) and loads src/main/resources/db/schema.sql.
#   stop: stops the cluster.
set -e
cd "$(dirname "$0")/.."
PORT=${PGPORT_TAS:-55432}
DIR=${TAS_DB_DIR:-/tmp/tas-pgdata}
BIN=${PG_BIN:-/usr/lib/postgresql/15/bin}
SCHEMA=$PWD/src/main/resources/db/schema.sql

as_pg() {
  if [ "$(id -u)" = 0 ]; then su postgres -s /bin/bash -c "$(printf '%q ' "$@")"; else "$@"; fi
}

if [ ! -x "$BIN/initdb" ]; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi

if [ "$1" = stop ]; then
  as_pg "$BIN/pg_ctl" -D "$DIR" -m fast stop 2>/dev/null || true
  exit 0
fi

if [ ! -f "$DIR/PG_VERSION" ]; then
  mkdir -p "$DIR"
  [ "$(id -u)" = 0 ] && chown postgres "$DIR"
  as_pg "$BIN/initdb" -D "$DIR" -U postgres -A trust >/dev/null
fi
if ! as_pg "$BIN/pg_ctl" -D "$DIR" status >/dev/null 2>&1; then
  as_pg "$BIN/pg_ctl" -D "$DIR" -l "$DIR/server.log" -w \
    -o "-h 127.0.0.1 -p $PORT -k $DIR -c timezone=UTC" start >/dev/null
fi

PSQL="$BIN/psql -h 127.0.0.1 -p $PORT -U postgres -v ON_ERROR_STOP=1 -q"
$PSQL -d postgres >/dev/null <<SQL
SELECT pg_terminate_backend(pid) FROM pg_stat_activity WHERE datname = 'tas' AND pid <> pg_backend_pid();
DROP DATABASE IF EXISTS tas;
DO \$\$ BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'tas') THEN CREATE ROLE tas LOGIN PASSWORD 'tas'; END IF;
END \$\$;
CREATE DATABASE tas OWNER tas;
SQL
$PSQL -U tas -d tas -f "$SCHEMA" >/dev/null
echo "PostgreSQL up: jdbc:postgresql://127.0.0.1:$PORT/tas (user tas, password tas)"
