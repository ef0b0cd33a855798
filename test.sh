#!/bin/bash
# Builds and runs every test: starts the throwaway PostgreSQL (installing it when missing), then Maven.
set -euo pipefail
cd "$(dirname "$0")"
bash db/start-db.sh
mvn -B test "$@"
