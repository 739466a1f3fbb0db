-- Configuration for Debian's prosody 0.12 (a real XMPP server, not a stand-in) that serves the app's chat:
-- c2s on 127.0.0.1:5222 only, domain "localhost", plain authentication without TLS, in-band registration,
-- offline messages kept. Start: prosody --config /abs/path/stubs/xmpp/prosody.cfg.lua
-- Data, pid file and log go to $JALVENEX_PROSODY_DIR (default /tmp/jalvenex-prosody).

local dir = os.getenv("JALVENEX_PROSODY_DIR") or "/tmp/jalvenex-prosody"
os.execute("mkdir -p '" .. dir .. "/certs'")

data_path = dir
pidfile = dir .. "/prosody.pid"
certificates = dir .. "/certs"
log = { info = dir .. "/prosody.log"; error = dir .. "/prosody.err" }

-- this machine runs everything as root
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = {}
s2s_ports = {}
http_ports = {}
https_ports = {}

-- offline (messages kept for users who are away) is loaded by default
modules_enabled = { "roster", "saslauth", "disco", "register", "ping" }
modules_disabled = { "s2s", "s2s_auth_certs", "tls" }

allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

VirtualHost "localhost"
