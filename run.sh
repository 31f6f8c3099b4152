#!/usr/bin/env bash
# Runs the API on this machine against stand-ins for its outside services (as root, Debian 12).
#   ./run.sh start   PostgreSQL, mail printer, stand-in HTTPS server, then the API in the foreground
#   ./run.sh test    stand-in HTTPS server, then the tests; exits with their status
# The stand-in (stubs/standin.py) answers for the WordPress sites, the SMS API and UltraMsg on
# 127.0.0.1:443; what it sends (SMS, WhatsApp) is printed to target/standin.log, mails to target/smtp.log.
set -euo pipefail
cd "$(dirname "$0")"
mode=${1:-}
case "$mode" in
  start | test) ;;
  *) echo "usage: $0 start|test" >&2; exit 2 ;;
esac

HOSTS=(sn.newsportal.example sn.news-site.example sn.media.example sn.portail-a.example sms.tinsight.tech api.ultramsg.com)
for cc in ca bf bj cd cg ci cm fr ga gn mg ml mr ne tg; do HOSTS+=("$cc.portail-b.example"); done
TLS=$PWD/target/tls
PY=/usr/bin/python3
TLS_FLAGS="-Djavax.net.ssl.trustStore=$TLS/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit"

install_missing() {
  local missing=()
  [ -x "$PY" ] || missing+=(python3)
  command -v openssl >/dev/null || missing+=(openssl)
  command -v keytool >/dev/null || missing+=(openjdk-17-jdk-headless)
  command -v mvn >/dev/null || missing+=(maven)
  if [ "$mode" = start ]; then
    command -v pg_ctlcluster >/dev/null || missing+=(postgresql)
    { [ -x "$PY" ] && "$PY" -c 'import aiosmtpd' 2>/dev/null; } || missing+=(python3-aiosmtpd)
  fi
  if [ ${#missing[@]} -gt 0 ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends "${missing[@]}"
  fi
}

map_hosts() {
  local begin='# BEGIN webapi stand-ins' end='# END webapi stand-ins' rest
  rest=$(sed "/^$begin\$/,/^$end\$/d" /etc/hosts)
  # written in place: /etc/hosts may be a mount point that cannot be replaced
  printf '%s\n%s\n127.0.0.1 %s\n%s\n' "$rest" "$begin" "${HOSTS[*]}" "$end" > /etc/hosts
}

make_certificate() {
  local names san
  names="${HOSTS[*]}"
  if [ -f "$TLS/truststore.p12" ] && [ -f "$TLS/standin.key" ] && [ "$(cat "$TLS/names" 2>/dev/null)" = "$names" ]; then
    return
  fi
  mkdir -p "$TLS"
  rm -f "$TLS/truststore.p12"
  san=$(printf 'DNS:%s,' "${HOSTS[@]}")
  openssl req -x509 -newkey rsa:2048 -nodes -days 825 -subj "/CN=webapi stand-ins" \
    -addext "subjectAltName=${san%,}" -keyout "$TLS/standin.key" -out "$TLS/standin.crt" 2>/dev/null
  keytool -importcert -noprompt -alias standin -file "$TLS/standin.crt" \
    -keystore "$TLS/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
  echo "$names" > "$TLS/names"
}

# stop_pid FILE: ends the process recorded in FILE if it is still the one this script started
stop_pid() {
  local pid
  pid=$(cat "$1" 2>/dev/null || true)
  if [ -n "$pid" ] && grep -qa "$2" "/proc/$pid/cmdline" 2>/dev/null; then
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  fi
  rm -f "$1"
}

# wait_for NAME CHECK...: retries CHECK for up to 20 s
wait_for() {
  local name=$1; shift
  for _ in $(seq 100); do "$@" >/dev/null 2>&1 && return 0; sleep 0.2; done
  echo "$name did not start" >&2; exit 1
}

start_standin() {
  stop_pid target/standin.pid stubs/standin.py
  setsid "$PY" stubs/standin.py "$TLS/standin.crt" "$TLS/standin.key" > target/standin.log 2>&1 < /dev/null &
  echo $! > target/standin.pid
  wait_for "stand-in (see target/standin.log)" "$PY" -c 'import ssl, sys, urllib.request
urllib.request.urlopen("https://sn.media.example/wp-json/wp/v2/categories",
    context=ssl.create_default_context(cafile=sys.argv[1]), timeout=2)' "$TLS/standin.crt"
}

make_folders() {
  mkdir -p /home/webuser/app.site.example/{Uploads,Uploads82,ImagesArticlespublies} \
    /home/appuser/media.example/ImagesArticlespublies \
    /home/appuser/staging.example/{Identites,Uploads,SpringBoot}
  cp src/main/resources/countries.json /home/appuser/staging.example/Uploads/
}

start_postgres() {
  local version
  version=$(ls /etc/postgresql 2>/dev/null | sort -V | tail -n 1)
  if [ -n "$version" ]; then
    pg_ctlcluster "$version" main status >/dev/null 2>&1 || pg_ctlcluster "$version" main start
  else
    service postgresql start
  fi
  wait_for PostgreSQL runuser -u postgres -- psql -tAc 'SELECT 1'
  runuser -u postgres -- psql -tAc "SELECT 1 FROM pg_roles WHERE rolname = 'webapi'" | grep -q 1 ||
    runuser -u postgres -- psql -qc "CREATE ROLE webapi LOGIN PASSWORD 'webapi'"
  runuser -u postgres -- psql -tAc "SELECT 1 FROM pg_database WHERE datname = 'webapi'" | grep -q 1 ||
    runuser -u postgres -- createdb -O webapi webapi
}

start_smtp() {
  stop_pid target/smtp.pid aiosmtpd
  setsid "$PY" -u -m aiosmtpd -n -l localhost:2525 -c aiosmtpd.handlers.Debugging stdout \
    > target/smtp.log 2>&1 < /dev/null &
  echo $! > target/smtp.pid
  wait_for "mail printer (see target/smtp.log)" "$PY" -c 'import smtplib; smtplib.SMTP("localhost", 2525, timeout=2).quit()'
}

install_missing
map_hosts
make_certificate
mkdir -p target
start_standin
make_folders
echo "stand-in running (pid $(cat target/standin.pid)); SMS and WhatsApp messages go to target/standin.log"

if [ "$mode" = test ]; then
  exec mvn -B test -Dtls.flags="$TLS_FLAGS"
fi
start_postgres
start_smtp
echo "mail printer on localhost:2525 (pid $(cat target/smtp.pid)); mails go to target/smtp.log"
exec mvn -B spring-boot:run -Dtls.flags="$TLS_FLAGS"
