<?php
// Stands in for the Jalvenex backend's ws-userimage.php?user=ID: that user's first photo, or a
// plain grey placeholder picture when they have none.
require_once __DIR__ . '/common.php';

$img = val('SELECT image FROM images WHERE userid = ? ORDER BY image_id LIMIT 1', [field('user')]);
if ($img && is_file(data_dir() . "/$img")) {
    header('Content-Type: ' . mime($img));
    readfile(data_dir() . "/$img");
    exit;
}
// A 64x64 solid grey PNG, built by hand (no image library needed).
function chunk($type, $data) { return pack('N', strlen($data)) . $type . $data . pack('N', crc32($type . $data)); }
header('Content-Type: image/png');
echo "\x89PNG\r\n\x1a\n", chunk('IHDR', pack('NNCCCCC', 64, 64, 8, 2, 0, 0, 0)),
    chunk('IDAT', gzcompress(str_repeat("\0" . str_repeat("\xbb\xbb\xbb", 64), 64))), chunk('IEND', '');
