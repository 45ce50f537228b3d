#!/usr/bin/env bash
# Starts MariaDB if needed, creates database and user welviza and loads welviza.sql (seed data).
set -e
cd "$(dirname "$0")"
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS welviza CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'welviza'@'localhost' IDENTIFIED BY 'welviza';
GRANT ALL PRIVILEGES ON welviza.* TO 'welviza'@'localhost';
SQL
mariadb welviza < welviza.sql
