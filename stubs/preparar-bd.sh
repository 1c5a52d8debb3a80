#!/usr/bin/env bash
# Installs PostgreSQL from Debian's packages when it is missing, starts it, and creates the STAANITA
# database anew: schema src/main/resources/esquema.sql, then the demo rows of stubs/datos-demo.sql.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$ver *main " || pg_createcluster "$ver" main
pg_ctlcluster "$ver" main status >/dev/null || pg_ctlcluster "$ver" main start
(cd / && runuser -u postgres -- psql -q -v ON_ERROR_STOP=1) <<'SQL'
DROP DATABASE IF EXISTS staanita WITH (FORCE);
DROP ROLE IF EXISTS siaa;
CREATE ROLE siaa LOGIN PASSWORD 'siaa';
CREATE DATABASE staanita OWNER siaa;
SQL
PGPASSWORD=siaa psql -q -h 127.0.0.1 -U siaa -d staanita -v ON_ERROR_STOP=1 \
  -f src/main/resources/esquema.sql -f stubs/datos-demo.sql
echo "PostgreSQL $ver: base staanita lista"
