<?php
// Stands in for the Jalvenex backend's ws-setting.php: the discovery settings (who to see, age
// range, discovery on/off) with the caller's balances, and reports about other users.
require_once __DIR__ . '/common.php';

switch (field('action')) {
case 'GETSETTING':
    $u = need_user();
    reply(true, 'Settings', ['data' => ['seeking_for' => $u['seeking_for'], 'discovery' => (string)$u['discovery'],
        'from_age' => (string)$u['from_age'], 'to_age' => (string)$u['to_age']]] + balances($u));

case 'SETSETTING':
    $u = need_user();
    $from = field('from_age');
    $to = field('to_age');
    if (!in_array(field('seeking_for'), ['MALE', 'FEMALE', 'BOTH'])) reply(false, 'Please choose who you are interested in');
    if (!in_array(field('discovery'), ['0', '1'])) reply(false, 'Please turn discovery on or off');
    if (!ctype_digit($from) || !ctype_digit($to) || $from < 18 || $to > 99 || $from > $to) reply(false, 'Please choose an age range between 18 and 99');
    q('UPDATE users SET seeking_for = ?, discovery = ?, from_age = ?, to_age = ? WHERE userid = ?',
        [field('seeking_for'), (int)field('discovery'), (int)$from, (int)$to, $u['userid']]);
    reply(true, 'Your settings have been saved');

case 'REPORTUSER':
    $u = need_user();
    $o = need_user('otherid');
    if (field('text') === '') reply(false, 'Please enter the reason for your report');
    q('INSERT INTO reports (userid, otherid, text, created) VALUES (?, ?, ?, ?)', [$u['userid'], $o['userid'], field('text'), time()]);
    reply(true, 'Thank you, your report has been sent');
}
reply(false, 'Unknown action');
