<?php
// Stands in for the Jalvenex backend's page.php?name=faq|terms: the FAQ and terms pages the app shows in a web view.
$pages = [
    'faq' => ['Frequently asked questions', [
        'How do I meet people?' => 'Open a town near you, look at the people in it and like the ones you fancy. When you like each other it is a match.',
        'What is a wink?' => 'A wink is a super like: the other person is told about it straight away.',
        'Why did my match disappear?' => 'A match ends if neither of you sends a message in time.',
        'How many likes do I have?' => 'Free members get a number of likes and winks every day. Members like without limit.']],
    'terms' => ['Terms and conditions', [
        'Who can use Jalvenex' => 'You must be at least 18 years old to use the app.',
        'Your behaviour' => 'Be respectful. Users who are reported for abuse may be removed.',
        'Purchases' => 'Memberships and wink packs are bought through the app store and are not refundable.',
        'Your data' => 'You can delete your account and its data at any time from the settings.']],
];
$page = $pages[$_GET['name'] ?? ''] ?? null;
if (!$page) { http_response_code(404); $page = ['Page not found', []]; }
echo '<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>', $page[0], '</title></head><body><h1>', $page[0], '</h1>';
foreach ($page[1] as $h => $p) echo "<h3>$h</h3><p>$p</p>";
echo '</body></html>';
