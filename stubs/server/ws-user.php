<?php
// Stands in for the Jalvenex backend's ws-user.php: sign-up, own profile and photos, blocking,
// account deletion, app rating, the daily photo reminder and the unread notification count.
require_once __DIR__ . '/common.php';

switch (field('action')) {
case 'SIGNUP':
    $email = strtolower(field('email'));
    foreach (['email', 'name', 'password', 'dob', 'gender'] as $k) if (field($k) === '') reply(false, "Please enter your $k");
    if (!filter_var($email, FILTER_VALIDATE_EMAIL)) reply(false, 'Please enter a valid email address');
    if (!in_array(field('gender'), ['MALE', 'FEMALE'])) reply(false, 'Please select your gender');
    if (age(field('dob')) === '' || age(field('dob')) < 18) reply(false, 'You must be at least 18 years old');
    if (val('SELECT 1 FROM users WHERE email = ?', [$email])) reply(false, 'This email address is already registered');
    $device = field('referral_deviceid');
    $lat = is_numeric(field('lat')) ? field('lat') : 0;
    $lng = is_numeric(field('long')) ? field('long') : 0;
    q('INSERT INTO users (email, name, password, dob, gender, lat, lng, device_type, device_token, account_id, country_name, facebook_id,
        profession, referral_deviceid, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)',
        [$email, field('name'), password_hash(field('password'), PASSWORD_DEFAULT), field('dob'), field('gender'), $lat, $lng,
        field('device_type'), field('device_token'), field('account_id'), field('country_name'), field('facebook_id'), field('profession'), $device, time()]);
    $id = db()->lastInsertId();
    q('UPDATE users SET referral_code = ? WHERE userid = ?', ['JLV' . $id . strtoupper(bin2hex(random_bytes(2))), $id]);
    // A friend's code earns its owner superlikes, once per device.
    $ref = row('SELECT userid FROM users WHERE userid = ? AND referral_code = ?', [field('referral_userid'), field('referral_code')]);
    if ($ref && ($device === '' || !val('SELECT 1 FROM users WHERE referral_deviceid = ? AND userid != ?', [$device, $id])))
        q('UPDATE users SET bought_superlike = bought_superlike + ? WHERE userid = ?', [REFERRAL_SUPERLIKE, $ref['userid']]);
    reply(true, 'You have signed up successfully', ['userid' => (string)$id, 'self_defeating_time' => SELF_DEFEATING_TIME, 'data' => user_data(user_by_id($id))]);

case 'GETPROFILE':
    need_user();
    $u = need_user('otherid');
    reply(true, 'Profile found', ['data' => user_data($u)]);

case 'EDITPROFILE':
    $u = need_user();
    q('UPDATE users SET biography = ?, profession = ? WHERE userid = ?', [field('biography'), field('profession'), $u['userid']]);
    reply(true, 'Your profile has been updated', ['data' => user_data(user_by_id($u['userid']))]);

case 'UPLOAD-IMAGE':
    $u = need_user();
    $f = $_FILES['image'] ?? null;
    $info = $f && $f['error'] === UPLOAD_ERR_OK ? @getimagesize($f['tmp_name']) : false;
    if (!$info) reply(false, 'Please choose a picture');
    if (val('SELECT COUNT(*) FROM images WHERE userid = ?', [$u['userid']]) >= 6) reply(false, 'You can upload up to 6 pictures');
    $ext = [IMAGETYPE_PNG => 'png', IMAGETYPE_JPEG => 'jpg', IMAGETYPE_GIF => 'gif', IMAGETYPE_WEBP => 'webp'][$info[2]] ?? null;
    if (!$ext) reply(false, 'Please choose a PNG, JPEG, GIF or WebP picture');
    q('INSERT INTO images (userid, image) VALUES (?, ?)', [$u['userid'], '']);
    $iid = db()->lastInsertId();
    $path = "uploads/{$u['userid']}_$iid.$ext";
    move_uploaded_file($f['tmp_name'], data_dir() . "/$path");
    q('UPDATE images SET image = ? WHERE image_id = ?', [$path, $iid]);
    reply(true, 'Your picture has been uploaded', ['data' => user_data($u)]);

case 'BLOCK-USER':
    $u = need_user();
    $o = need_user('otheruserid');
    if (field('status') === '1') {
        if ($u['userid'] == $o['userid']) reply(false, 'You cannot block yourself');
        q('INSERT OR IGNORE INTO blocks (userid, otherid) VALUES (?, ?)', [$u['userid'], $o['userid']]);
        reply(true, $o['name'] . ' has been blocked');
    }
    q('DELETE FROM blocks WHERE userid = ? AND otherid = ?', [$u['userid'], $o['userid']]);
    reply(true, $o['name'] . ' has been unblocked');

case 'BLOCK-USER-LIST':
    $u = need_user();
    $rows = [];
    foreach (q('SELECT u.* FROM blocks b JOIN users u ON u.userid = b.otherid WHERE b.userid = ? ORDER BY u.name', [$u['userid']]) as $o)
        $rows[] = ['userid' => (string)$o['userid'], 'name' => $o['name'], 'image' => first_image($o['userid'])];
    reply(true, count($rows) ? 'Blocked users' : 'You have not blocked anyone', ['data' => $rows]);

case 'DELETE-USER':
    $u = need_user();
    foreach (images($u['userid']) as $img) @unlink(data_dir() . '/' . $img['image']);
    q('DELETE FROM users WHERE userid = ?', [$u['userid']]);
    reply(true, 'Your account has been deleted');

case 'USER-RATING':
    $u = need_user();
    if (!is_numeric(field('rating'))) reply(false, 'Please choose a rating');
    q('UPDATE users SET rating = ?, suggestion = ? WHERE userid = ?', [(int)field('rating'), field('suggestion'), $u['userid']]);
    reply(true, 'Thank you for your feedback');

case 'UPDATE-ASK-IMAGE':
    $u = need_user();
    q('UPDATE users SET ask_image_date = ? WHERE userid = ?', [today(), $u['userid']]);
    reply(true, 'Saved');

case 'unread-notification':
    $u = need_user();
    reply(true, 'Unread notifications', ['count' => unread_count($u['userid'])]);
}
reply(false, 'Unknown action');
