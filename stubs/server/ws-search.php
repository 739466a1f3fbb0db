<?php
// Stands in for the Jalvenex backend's ws-search.php: towns by distance, the users in a town that
// the caller's discovery settings admit, the town check before a like, and another user's profile.
require_once __DIR__ . '/common.php';

// Rows $page (1-based) of $rows, or all of them for page -1.
function page_of($rows, $page, $size) {
    return $page == -1 ? $rows : array_slice($rows, (max(1, $page) - 1) * $size, $size);
}

switch (field('action')) {
case 'get-town':
    $u = need_user();
    save_position($u['userid'], field('lat'), field('lng'));
    $lat = (float)field('lat');
    $lng = (float)field('lng');
    $towns = q('SELECT * FROM towns')->fetchAll();
    usort($towns, function ($a, $b) use ($lat, $lng) { return km($lat, $lng, $a['latitude'], $a['longitude']) <=> km($lat, $lng, $b['latitude'], $b['longitude']); });
    if (!$towns) reply(false, 'No towns found');
    // The rating prompt comes once the user has a match, until they answer it.
    $ask = $u['rating'] === null && val('SELECT 1 FROM likes WHERE userid = ? AND is_matched = 1', [$u['userid']]) ? 1 : 0;
    reply(true, 'Towns', ['data' => array_map('town_json', page_of($towns, (int)field('pageno', '1'), PAGE_SIZE)),
        'limit' => ['total_page' => (int)ceil(count($towns) / PAGE_SIZE)], 'townData' => town_json($towns[0]),
        'self_defeating_time' => SELF_DEFEATING_TIME, 'ask_rating' => $ask] + balances($u));

case 'nearby':
    $u = need_user();
    $town = row('SELECT * FROM towns WHERE town_id = ?', [field('town_id')]);
    $extra = ['townData' => town_json($town), 'ask_image' => '0'] + balances($u);
    if (!$town) reply(false, 'This is not a valid town', $extra);
    // Opening a town puts the caller in it.
    q('UPDATE users SET town_id = ? WHERE userid = ?', [$town['town_id'], $u['userid']]);
    save_position($u['userid'], field('lat'), field('lng'));
    $extra['ask_image'] = !images($u['userid']) && $u['ask_image_date'] !== today() ? '1' : '0';
    $rows = [];
    $found = q("SELECT o.*, l.like_type, l.is_matched FROM users o LEFT JOIN likes l ON l.userid = :me AND l.like_id = o.userid
        WHERE o.town_id = :town AND o.userid != :me AND o.discovery = 1 AND (:seek = 'BOTH' OR o.gender = :seek)
        AND (l.like_type IS NULL OR l.like_type != 'DISLIKE')
        AND NOT EXISTS (SELECT 1 FROM blocks b WHERE (b.userid = :me AND b.otherid = o.userid) OR (b.userid = o.userid AND b.otherid = :me))
        ORDER BY o.userid DESC", ['me' => $u['userid'], 'town' => $town['town_id'], 'seek' => $u['seeking_for']]);
    foreach ($found as $o) {
        $age = age($o['dob']);
        if ($age < $u['from_age'] || $age > $u['to_age']) continue;
        $rows[] = ['userid' => (string)$o['userid'], 'name' => $o['name'], 'age' => $age, 'image' => first_image($o['userid']),
            'thumb_image' => first_image($o['userid']), 'is_paid' => is_paid($o), 'is_matched' => (int)$o['is_matched'],
            'request_status' => (string)$o['like_type']];
    }
    if (!$rows) reply(false, 'There is nobody in ' . $town['town_name'] . ' for you yet', $extra);
    reply(true, 'Users in ' . $town['town_name'], ['data' => page_of($rows, (int)field('pageno', '-1'), 20)] + $extra);

case 'CHECKUSERINTOWN':
    $u = need_user();
    $o = need_user('otherid');
    if ($u['town_id'] != field('townid')) reply(false, 'You are no longer in this town');
    if ($o['town_id'] != field('townid')) reply(false, $o['name'] . ' is no longer in this town');
    reply(true, $o['name'] . ' is in this town');

case 'OTHERUSERINFO':
    $u = need_user();
    $o = need_user('otheruser_id');
    save_position($u['userid'], field('lat'), field('lng'));
    $l = row('SELECT * FROM likes WHERE userid = ? AND like_id = ?', [$u['userid'], $o['userid']]);
    reply(true, 'User found', ['data' => ['userid' => (string)$o['userid'], 'name' => $o['name'], 'age' => age($o['dob']),
        'profession' => $o['profession'], 'biography' => $o['biography'], 'is_blocked' => blocked($u['userid'], $o['userid']) ? '1' : '0',
        'is_matched' => $l ? (int)$l['is_matched'] : 0, 'dtdate' => $l && $l['is_matched'] ? $l['dtdate'] : '', 'images' => images($o['userid'])]]);
}
reply(false, 'Unknown action');
