<?php
// Stands in for the shared part of the Jalvenex web backend: the SQLite database (schema and the
// seed of towns and plans, the only data no app call can create), request fields, JSON replies,
// daily balances and the user records that the ws-*.php stand-ins hand back.

const DAILY_LIKES = 10;            // unpaid users' likes per day (paid users like without limit)
const DAILY_SUPERLIKES = 1;        // free superlikes ("winks") per day; paid users get PAID_SUPERLIKES
const PAID_SUPERLIKES = 5;
const SELF_DEFEATING_TIME = '1440'; // minutes a match lasts without a message
const REFERRAL_SUPERLIKE = 3;      // superlikes a user gets for each friend who signs up with their code
const PAGE_SIZE = 10;

function data_dir() {
    $d = getenv('JALVENEX_DATA') ?: sys_get_temp_dir() . '/jalvenex-data';
    if (!is_dir("$d/uploads")) @mkdir("$d/uploads", 0777, true);
    return $d;
}

function db() {
    static $pdo;
    if ($pdo) return $pdo;
    $pdo = new PDO('sqlite:' . data_dir() . '/jalvenex.sqlite', null, null,
        [PDO::ATTR_ERRMODE => PDO::ERRMODE_EXCEPTION, PDO::ATTR_DEFAULT_FETCH_MODE => PDO::FETCH_ASSOC, PDO::ATTR_TIMEOUT => 10]);
    $pdo->exec('PRAGMA foreign_keys = ON');
    if ($pdo->query('PRAGMA user_version')->fetchColumn() == 0) {
        $pdo->exec('PRAGMA journal_mode = WAL');
        $pdo->exec('BEGIN IMMEDIATE');
        if ($pdo->query('PRAGMA user_version')->fetchColumn() == 0) {
            create_schema($pdo);
            $pdo->exec('PRAGMA user_version = 1');
        }
        $pdo->exec('COMMIT');
    }
    return $pdo;
}

function create_schema($pdo) {
    $pdo->exec("
    CREATE TABLE towns (town_id INTEGER PRIMARY KEY, town_name TEXT, town_description TEXT, address TEXT, latitude REAL, longitude REAL);
    CREATE TABLE plans (id INTEGER PRIMARY KEY, plan_type TEXT, product_plan_id TEXT UNIQUE, amount TEXT, number_of_superlike INTEGER);
    CREATE TABLE users (userid INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT UNIQUE, name TEXT, password TEXT, dob TEXT, gender TEXT,
        lat REAL, lng REAL, device_type TEXT, device_token TEXT, account_id TEXT, country_name TEXT, facebook_id TEXT, profession TEXT DEFAULT '',
        biography TEXT DEFAULT '', referral_code TEXT, referral_deviceid TEXT, seeking_for TEXT DEFAULT 'BOTH', discovery INTEGER DEFAULT 1,
        from_age INTEGER DEFAULT 18, to_age INTEGER DEFAULT 99, town_id INTEGER, paid_until INTEGER DEFAULT 0, like_balance INTEGER DEFAULT 0,
        free_superlike INTEGER DEFAULT 0, bought_superlike INTEGER DEFAULT 0, balance_date TEXT DEFAULT '', ask_image_date TEXT DEFAULT '',
        rating INTEGER, suggestion TEXT, created INTEGER);
    CREATE TABLE images (image_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER REFERENCES users ON DELETE CASCADE, image TEXT);
    CREATE TABLE likes (userid INTEGER REFERENCES users ON DELETE CASCADE, like_id INTEGER REFERENCES users ON DELETE CASCADE,
        like_type TEXT, is_matched INTEGER DEFAULT 0, dtdate TEXT, PRIMARY KEY (userid, like_id));
    CREATE TABLE blocks (userid INTEGER REFERENCES users ON DELETE CASCADE, otherid INTEGER REFERENCES users ON DELETE CASCADE, PRIMARY KEY (userid, otherid));
    CREATE TABLE notifications (log_id INTEGER PRIMARY KEY AUTOINCREMENT, notify_to INTEGER REFERENCES users ON DELETE CASCADE,
        activity_user INTEGER REFERENCES users ON DELETE CASCADE, type TEXT, read_status INTEGER DEFAULT 0, created INTEGER);
    CREATE TABLE reports (id INTEGER PRIMARY KEY, userid INTEGER, otherid INTEGER, text TEXT, created INTEGER);
    CREATE TABLE payments (invoiceno TEXT PRIMARY KEY, userid INTEGER, plan_id TEXT, payment_for TEXT, created INTEGER);
    CREATE TABLE backups (id INTEGER PRIMARY KEY, userid INTEGER, device_type TEXT, file TEXT, created INTEGER);");
    $t = $pdo->prepare('INSERT INTO towns (town_name, town_description, address, latitude, longitude) VALUES (?, ?, ?, ?, ?)');
    foreach ([
        ['Madrid', 'The capital, busy day and night.', 'Puerta del Sol, Madrid, Spain', 40.4168, -3.7038],
        ['Barcelona', 'Beaches, Gaudi and late dinners.', 'Placa de Catalunya, Barcelona, Spain', 41.3874, 2.1686],
        ['Valencia', 'Paella and the City of Arts.', 'Plaza del Ayuntamiento, Valencia, Spain', 39.4699, -0.3763],
        ['Sevilla', 'Flamenco and orange trees.', 'Plaza Nueva, Sevilla, Spain', 37.3891, -5.9845],
        ['Zaragoza', 'On the banks of the Ebro.', 'Plaza del Pilar, Zaragoza, Spain', 41.6488, -0.8891],
        ['Malaga', 'Sun on the Costa del Sol.', 'Plaza de la Constitucion, Malaga, Spain', 36.7213, -4.4214],
        ['Bilbao', 'Pintxos and the Guggenheim.', 'Plaza Moyua, Bilbao, Spain', 43.2630, -2.9350],
        ['Granada', 'Below the Alhambra.', 'Plaza Nueva, Granada, Spain', 37.1773, -3.5986],
        ['Salamanca', 'A student town of golden stone.', 'Plaza Mayor, Salamanca, Spain', 40.9701, -5.6635],
        ['Toledo', 'The city of three cultures.', 'Plaza de Zocodover, Toledo, Spain', 39.8628, -4.0273],
        ['Cadiz', 'The oldest city in the west.', 'Plaza de San Juan de Dios, Cadiz, Spain', 36.5271, -6.2886],
        ['Santander', 'Bay views on the north coast.', 'Plaza Porticada, Santander, Spain', 43.4623, -3.8099],
    ] as $row) $t->execute($row);
    $p = $pdo->prepare('INSERT INTO plans (plan_type, product_plan_id, amount, number_of_superlike) VALUES (?, ?, ?, ?)');
    // Membership rows carry their length in months in number_of_superlike (the plan row's "no_month").
    foreach ([['membership', 'jalvenex.membership.1month', '9.99', 1], ['membership', 'jalvenex.membership.3months', '24.99', 3],
        ['membership', 'jalvenex.membership.6months', '39.99', 6], ['superlike', 'jalvenex.superlike.5', '4.99', 5],
        ['superlike', 'jalvenex.superlike.15', '11.99', 15], ['superlike', 'jalvenex.superlike.30', '19.99', 30]] as $row) $p->execute($row);
}

function q($sql, $args = []) { $s = db()->prepare($sql); $s->execute($args); return $s; }
function row($sql, $args = []) { return q($sql, $args)->fetch() ?: null; }
function val($sql, $args = []) { return q($sql, $args)->fetchColumn(); }

function field($k, $default = '') { $v = $_POST[$k] ?? $_GET[$k] ?? $default; return is_string($v) ? trim($v) : $default; }

function reply($ok, $msg, $extra = []) {
    header('Content-Type: application/json');
    echo json_encode(['status' => $ok ? 'true' : 'false', 'msg' => $msg] + $extra, JSON_UNESCAPED_SLASHES | JSON_UNESCAPED_UNICODE);
    exit;
}

// The user named by field $k, or a failure reply.
function need_user($k = 'userid', $extra = []) {
    $u = row('SELECT * FROM users WHERE userid = ?', [field($k)]);
    if (!$u) reply(false, 'User not found', $extra);
    return $u;
}

function today() { return gmdate('Y-m-d'); }
function now_text() { return gmdate('Y-m-d H:i:s'); }
function seconds_to_reset() { return strtotime('tomorrow UTC') - time(); }
function is_paid($u) { return $u['paid_until'] > time() ? 1 : 0; }

// Gives the daily balances back once per UTC day; returns the fresh row.
function refresh_balances($u) {
    if ($u['balance_date'] !== today()) {
        q('UPDATE users SET like_balance = ?, free_superlike = ?, balance_date = ? WHERE userid = ?',
            [DAILY_LIKES, is_paid($u) ? PAID_SUPERLIKES : DAILY_SUPERLIKES, today(), $u['userid']]);
        $u = row('SELECT * FROM users WHERE userid = ?', [$u['userid']]);
    }
    return $u;
}

function balances($u) {
    $u = refresh_balances($u);
    return ['is_paid' => is_paid($u), 'like_balance' => (int)$u['like_balance'], 'superlike_balance' => $u['free_superlike'] + $u['bought_superlike']];
}

function age($dob) {
    $d = date_create($dob);
    return $d ? (string)$d->diff(date_create('today'))->y : '';
}

function images($userid) { return q('SELECT image FROM images WHERE userid = ? ORDER BY image_id', [$userid])->fetchAll(); }

// First photo, or the placeholder that ws-userimage.php serves for a user without photos.
function first_image($userid) {
    return val('SELECT image FROM images WHERE userid = ? ORDER BY image_id LIMIT 1', [$userid]) ?: "services/ws-userimage.php?user=$userid";
}

// The logged-in user's own record, as the app keeps it in its "data" preference.
function user_data($u) {
    $b = balances($u);
    return ['userid' => (string)$u['userid'], 'name' => $u['name'], 'age' => age($u['dob']), 'biography' => $u['biography'],
        'profession' => $u['profession'], 'is_paid' => (string)$b['is_paid'], 'like_balance' => (string)$b['like_balance'],
        'superlike_balance' => (string)$b['superlike_balance'], 'images' => images($u['userid']), 'thumb_image' => first_image($u['userid']),
        'referral_code' => $u['referral_code'], 'referral_superlike' => (string)REFERRAL_SUPERLIKE];
}

function user_by_id($id) { return row('SELECT * FROM users WHERE userid = ?', [$id]); }

function blocked($a, $b) { return (bool)val('SELECT 1 FROM blocks WHERE (userid = ? AND otherid = ?) OR (userid = ? AND otherid = ?)', [$a, $b, $b, $a]); }

function unread_count($userid) { return (int)val('SELECT COUNT(*) FROM notifications WHERE notify_to = ? AND read_status = 0', [$userid]); }

function km($lat1, $lng1, $lat2, $lng2) {
    $r = M_PI / 180;
    $a = sin(($lat2 - $lat1) * $r / 2) ** 2 + cos($lat1 * $r) * cos($lat2 * $r) * sin(($lng2 - $lng1) * $r / 2) ** 2;
    return 12742 * asin(min(1, sqrt($a)));
}

// Keeps the caller's last known position when the request carries a real one.
function save_position($userid, $lat, $lng) {
    if (is_numeric($lat) && is_numeric($lng) && ($lat != 0 || $lng != 0)) q('UPDATE users SET lat = ?, lng = ? WHERE userid = ?', [$lat, $lng, $userid]);
}

function town_json($t) {
    return $t ? ['town_id' => (string)$t['town_id'], 'town_name' => $t['town_name'], 'town_description' => $t['town_description'],
        'address' => $t['address'], 'latitude' => (string)$t['latitude'], 'longitude' => (string)$t['longitude']] : new stdClass;
}

function mime($file) {
    $types = ['png' => 'image/png', 'jpg' => 'image/jpeg', 'jpeg' => 'image/jpeg', 'gif' => 'image/gif', 'webp' => 'image/webp'];
    return $types[strtolower(pathinfo($file, PATHINFO_EXTENSION))] ?? 'application/octet-stream';
}
