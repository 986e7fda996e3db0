#!/usr/bin/env bash
# Sets up the MariaDB server and a database for the lab journal on this machine.
# usage: scripts/setup-database.sh [--reset] [database [account [password]]]
#   defaults: database lanrivex, account labadmin, password labadmin
#   --reset drops the database first (for a test database).
# Installs Debian's mariadb-server if missing, installs config/mariadb-lanrivex.cnf, starts the
# server on loopback, creates the database from src/main/resources/schema.sql when it has no
# tables yet, and creates the first account with its persons row (position Head of Department).
# The account may register users: CREATE USER, GRANT OPTION, SELECT on mysql.user, and UPDATE on
# mysql.*, which the resource limit MAX_USER_CONNECTIONS of a new account's grant requires.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
reset=no
if [ "${1:-}" = --reset ]; then reset=yes; shift; fi
db=${1:-lanrivex}
account=${2:-labadmin}
password=${3:-labadmin}
sudo=; [ "$(id -u)" = 0 ] || sudo=sudo

if ! [ -x /usr/sbin/mariadbd ]; then
	$sudo apt-get update -q
	DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -q mariadb-server
fi

cnf=/etc/mysql/mariadb.conf.d/90-lanrivex.cnf
if ! cmp -s "$top/config/mariadb-lanrivex.cnf" "$cnf"; then
	$sudo install -m 644 "$top/config/mariadb-lanrivex.cnf" "$cnf"
	if $sudo mariadb-admin ping >/dev/null 2>&1; then $sudo service mariadb stop; fi
fi
if ! $sudo mariadb-admin ping >/dev/null 2>&1; then
	$sudo service mariadb start
fi

sql() { $sudo mariadb --batch --skip-column-names "$@"; }
if [ "$reset" = yes ]; then sql -e "DROP DATABASE IF EXISTS \`$db\`"; fi
sql -e "CREATE DATABASE IF NOT EXISTS \`$db\`"
if [ "$(sql -e "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='$db'")" = 0 ]; then
	sql "$db" < "$top/src/main/resources/schema.sql"
fi
sql "$db" <<EOF
CREATE USER IF NOT EXISTS '$account'@'%';
ALTER USER '$account'@'%' IDENTIFIED BY '$password';
GRANT ALL PRIVILEGES ON \`$db\`.* TO '$account'@'%' WITH GRANT OPTION;
GRANT CREATE USER ON *.* TO '$account'@'%';
GRANT SELECT ON mysql.user TO '$account'@'%';
GRANT UPDATE ON mysql.* TO '$account'@'%';
INSERT INTO persons (firstName, lastName, position, userName)
	SELECT 'Setup', '$account', 'Head of Department', '$account' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM persons WHERE userName = '$account');
EOF
echo "database $db ready on localhost:3306, account $account"
