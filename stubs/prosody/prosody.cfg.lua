-- Stand-in setting for the app's push server: Debian's prosody on loopback only (c2s on
-- 127.0.0.1:5222, domain "localhost"), accounts registered in band, plain login allowed, no
-- encryption and no server-to-server links. Start it (the folder must exist first):
--   mkdir -p /tmp/htyx-prosody && prosody -D --config stubs/prosody/prosody.cfg.lua
run_as_root = true -- CI runs as root on a throwaway machine
data_path = "/tmp/htyx-prosody"
pidfile = "/tmp/htyx-prosody/prosody.pid"
log = { info = "/tmp/htyx-prosody/prosody.log" }
certificates = "/tmp/htyx-prosody"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "register", "ping", "posix" }
modules_disabled = { "s2s", "s2s_auth_certs", "tls" }

allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

VirtualHost "localhost"
