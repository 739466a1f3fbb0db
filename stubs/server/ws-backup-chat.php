<?php
// Stands in for the Jalvenex backend's ws-backup-chat.php: keeps the chat database backups the app uploads.
require_once __DIR__ . '/common.php';

if (field('action') !== 'ADDBACKUPCHAT') reply(false, 'Unknown action');
$u = need_user();
$f = $_FILES['backup_file'] ?? null;
if (!$f || $f['error'] !== UPLOAD_ERR_OK) reply(false, 'Please send a backup file');
@mkdir(data_dir() . '/backups');
$file = 'backups/' . $u['userid'] . '_' . gmdate('Ymd_His') . '_' . bin2hex(random_bytes(3)) . '.db';
move_uploaded_file($f['tmp_name'], data_dir() . "/$file");
q('INSERT INTO backups (userid, device_type, file, created) VALUES (?, ?, ?, ?)', [$u['userid'], field('device_type'), $file, time()]);
reply(true, 'Your chats have been backed up');
