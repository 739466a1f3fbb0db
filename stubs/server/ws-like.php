<?php
// Stands in for the Jalvenex backend's ws-like.php: likes, superlikes ("winks") and dislikes with
// the daily balances, matches and unmatching, and the notification center.
require_once __DIR__ . '/common.php';

function notify($to, $from, $type) {
    q('INSERT INTO notifications (notify_to, activity_user, type, created) VALUES (?, ?, ?, ?)', [$to, $from, $type, time()]);
}

function time_text($t) {
    $s = time() - $t;
    foreach ([86400 => 'd', 3600 => 'h', 60 => 'm'] as $n => $unit) if ($s >= $n) return intdiv($s, $n) . "$unit ago";
    return "{$s}s ago";
}

switch (field('action')) {
case 'ADD-LIKE':
    $u = refresh_balances(need_user());
    $o = need_user('like_id');
    $type = strtoupper(field('like_type'));
    $fail = function ($msg, $balance) { reply(false, $msg, ['balance' => $balance, 'remaining_time' => seconds_to_reset()]); };
    $b = balances($u);
    $left = $type === 'SUPERLIKE' ? $b['superlike_balance'] : $b['like_balance'];
    if (!in_array($type, ['LIKE', 'SUPERLIKE', 'DISLIKE'])) $fail('Unknown like type', $left);
    if ($u['userid'] == $o['userid'] || blocked($u['userid'], $o['userid'])) $fail('You cannot do that with this user', $left);
    $mine = row('SELECT * FROM likes WHERE userid = ? AND like_id = ?', [$u['userid'], $o['userid']]);
    $theirs = row('SELECT * FROM likes WHERE userid = ? AND like_id = ?', [$o['userid'], $u['userid']]);
    if ($type === 'DISLIKE') {
        q('INSERT OR REPLACE INTO likes (userid, like_id, like_type, is_matched, dtdate) VALUES (?, ?, ?, 0, ?)', [$u['userid'], $o['userid'], $type, now_text()]);
        if ($theirs) q('UPDATE likes SET is_matched = 0 WHERE userid = ? AND like_id = ?', [$o['userid'], $u['userid']]);
        reply(true, 'Disliked', ['is_matched' => 0, 'self_defeating_time' => SELF_DEFEATING_TIME, 'data' => user_data(user_by_id($u['userid']))]);
    }
    // A repeated like costs nothing; a superlike costs one superlike, a like one like (unpaid users only).
    if ($type === 'SUPERLIKE' && !($mine && $mine['like_type'] === 'SUPERLIKE')) {
        if ($b['superlike_balance'] <= 0) $fail('You reached your daily SUPERLIKE limit', 0);
        q($u['free_superlike'] > 0 ? 'UPDATE users SET free_superlike = free_superlike - 1 WHERE userid = ?'
            : 'UPDATE users SET bought_superlike = bought_superlike - 1 WHERE userid = ?', [$u['userid']]);
        notify($o['userid'], $u['userid'], 'SUPERLIKE');
    } elseif ($type === 'LIKE' && !($mine && in_array($mine['like_type'], ['LIKE', 'SUPERLIKE']))) {
        if (!$b['is_paid']) {
            if ($b['like_balance'] <= 0) $fail('You reached your daily LIKE limit', 0);
            q('UPDATE users SET like_balance = like_balance - 1 WHERE userid = ?', [$u['userid']]);
        }
    }
    if ($type === 'LIKE' && $mine && $mine['like_type'] === 'SUPERLIKE') $type = 'SUPERLIKE';
    $match = $theirs && $theirs['like_type'] !== 'DISLIKE' ? 1 : 0;
    $wasMatched = $mine && $mine['is_matched'];
    $when = $match && $wasMatched ? $mine['dtdate'] : now_text();
    q('INSERT OR REPLACE INTO likes (userid, like_id, like_type, is_matched, dtdate) VALUES (?, ?, ?, ?, ?)', [$u['userid'], $o['userid'], $type, $match, $when]);
    if ($match && !$wasMatched) {
        q('UPDATE likes SET is_matched = 1, dtdate = ? WHERE userid = ? AND like_id = ?', [$when, $o['userid'], $u['userid']]);
        notify($u['userid'], $o['userid'], 'MATCHED');
        notify($o['userid'], $u['userid'], 'MATCHED');
    }
    reply(true, $match ? "You and {$o['name']} like each other" : ($type === 'SUPERLIKE' ? 'Wink sent' : 'Liked'),
        ['is_matched' => $match, 'self_defeating_time' => SELF_DEFEATING_TIME, 'data' => user_data(user_by_id($u['userid']))]);

case 'MATCHED-LIST':
    $u = need_user();
    $rows = [];
    foreach (q('SELECT u.*, l.dtdate FROM likes l JOIN users u ON u.userid = l.like_id WHERE l.userid = ? AND l.is_matched = 1
            AND NOT EXISTS (SELECT 1 FROM blocks b WHERE (b.userid = l.userid AND b.otherid = l.like_id) OR (b.userid = l.like_id AND b.otherid = l.userid))
            ORDER BY l.dtdate DESC', [$u['userid']]) as $o)
        $rows[] = ['userid' => (string)$o['userid'], 'name' => $o['name'], 'dtdate' => $o['dtdate']];
    reply(true, count($rows) ? 'Matches' : 'No matches yet', ['data' => $rows]);

case 'UN-MATCHED-USER':
    $u = need_user();
    $o = need_user('otherid');
    // The match ends for both; the caller's like turns into a dislike, so the user stays out of their towns.
    q('INSERT OR REPLACE INTO likes (userid, like_id, like_type, is_matched, dtdate) VALUES (?, ?, ?, 0, ?)', [$u['userid'], $o['userid'], 'DISLIKE', now_text()]);
    q('UPDATE likes SET is_matched = 0 WHERE userid = ? AND like_id = ?', [$o['userid'], $u['userid']]);
    reply(true, 'The match has ended', ['other_id' => (string)$o['userid']]);

case 'mynotification':
    $u = need_user();
    $total = (int)val('SELECT COUNT(*) FROM notifications WHERE notify_to = ?', [$u['userid']]);
    $pages = (int)ceil($total / PAGE_SIZE);
    $page = max(1, (int)field('pageno', '1'));
    $counts = ['totalpage' => (string)$pages,
        'total_matched' => (int)val("SELECT COUNT(*) FROM notifications WHERE notify_to = ? AND type = 'MATCHED'", [$u['userid']]),
        'total_jalvenex' => (int)val("SELECT COUNT(*) FROM notifications WHERE notify_to = ? AND type = 'SUPERLIKE'", [$u['userid']])];
    if ($page > $pages) reply(false, $total ? 'No more notifications' : 'You have no notifications', $counts + ['data' => []]);
    $rows = [];
    foreach (q('SELECT n.*, u.name FROM notifications n JOIN users u ON u.userid = n.activity_user WHERE n.notify_to = ?
            ORDER BY n.created DESC, n.log_id DESC LIMIT ? OFFSET ?', [$u['userid'], PAGE_SIZE, ($page - 1) * PAGE_SIZE]) as $n)
        $rows[] = ['type' => $n['type'], 'text' => $n['type'] === 'MATCHED' ? "You and {$n['name']} like each other" : "{$n['name']} sent you a wink",
            'description' => $n['type'] === 'MATCHED' ? "Send {$n['name']} a message before the match disappears" : "Like {$n['name']} back to match",
            'log_id' => (string)$n['log_id'], 'read_status' => (string)$n['read_status'], 'time_text' => time_text($n['created']),
            'timestamp' => (string)($n['created'] * 1000), 'notify_to' => (string)$n['notify_to'], 'activity_user' => (string)$n['activity_user'], 'name' => $n['name']];
    reply(true, 'Notifications', $counts + ['data' => $rows]);

case 'READ-NOTIFY':
    $u = need_user();
    q('UPDATE notifications SET read_status = ? WHERE log_id = ? AND notify_to = ?', [field('is_read') === '0' ? 0 : 1, field('notify_id'), $u['userid']]);
    reply(true, 'Notification updated', ['count' => unread_count($u['userid'])]);

case 'READ-SUPERLIKE':
    $u = need_user();
    q("UPDATE notifications SET read_status = 1 WHERE notify_to = ? AND activity_user = ? AND type = 'SUPERLIKE'", [$u['userid'], field('otheruserid')]);
    reply(true, 'Winks read', ['count' => unread_count($u['userid'])]);

case 'DELETE-NOTIFICATION':
    $u = need_user();
    $ids = array_filter(array_map('intval', explode(',', field('array_logid'))));
    if (!$ids) reply(false, 'Please select a notification');
    q('DELETE FROM notifications WHERE notify_to = ? AND log_id IN (' . implode(',', array_fill(0, count($ids), '?')) . ')', array_merge([$u['userid']], $ids));
    reply(true, 'Notifications deleted', ['count' => unread_count($u['userid'])]);
}
reply(false, 'Unknown action');
