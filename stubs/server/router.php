<?php
// Stands in for the Jalvenex web server's URL layout under http://127.0.0.1:8088/jalvenex/:
// services/ws-*.php runs that service, page.php the help pages, uploads/* serves uploaded photos.
$path = parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH);
if (preg_match('#^/jalvenex/(?:services/(ws-[a-z-]+\.php)|(page\.php))$#', $path, $m) && is_file(__DIR__ . '/' . ($file = $m[1] ?: $m[2]))) {
    require __DIR__ . '/' . $file;
    return true;
}
if (preg_match('#^/jalvenex/(uploads/[A-Za-z0-9_]+\.[a-z]+)$#', $path, $m)) {
    require_once __DIR__ . '/common.php';
    if (is_file($f = data_dir() . '/' . $m[1])) {
        header('Content-Type: ' . mime($f));
        readfile($f);
        return true;
    }
}
http_response_code(404);
echo 'Not found';
return true;
