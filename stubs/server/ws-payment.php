<?php
// Stands in for the Jalvenex backend's ws-payment.php: the membership and superlike plan lists and
// the record of an in-app purchase (a membership makes the user paid, a superlike pack adds winks).
require_once __DIR__ . '/common.php';

switch (field('action')) {
case 'GETPLANS':
    $rows = q('SELECT id, amount, product_plan_id, number_of_superlike FROM plans WHERE plan_type = ? ORDER BY id', [field('plan_type')])->fetchAll();
    if (!$rows) reply(false, 'No plans found', ['data' => []]);
    foreach ($rows as &$r) $r = array_map('strval', $r);
    reply(true, 'Plans', ['data' => $rows]);

case 'PAYMENT-STATUS':
    $u = refresh_balances(need_user());
    $plan = row('SELECT * FROM plans WHERE product_plan_id = ? AND plan_type = ?', [field('plan_id'), field('payment_for')]);
    if (!$plan) reply(false, 'Unknown plan');
    if (field('invoiceno') === '' || val('SELECT 1 FROM payments WHERE invoiceno = ?', [field('invoiceno')])) reply(false, 'This purchase has already been recorded');
    q('INSERT INTO payments (invoiceno, userid, plan_id, payment_for, created) VALUES (?, ?, ?, ?, ?)',
        [field('invoiceno'), $u['userid'], $plan['product_plan_id'], $plan['plan_type'], time()]);
    if ($plan['plan_type'] === 'membership')
        q('UPDATE users SET paid_until = ?, free_superlike = MAX(free_superlike, ?) WHERE userid = ?',
            [max(time(), $u['paid_until']) + $plan['number_of_superlike'] * 30 * 86400, PAID_SUPERLIKES, $u['userid']]);
    else
        q('UPDATE users SET bought_superlike = bought_superlike + ? WHERE userid = ?', [$plan['number_of_superlike'], $u['userid']]);
    reply(true, 'Thank you for your purchase', ['data' => user_data(user_by_id($u['userid']))]);
}
reply(false, 'Unknown action');
