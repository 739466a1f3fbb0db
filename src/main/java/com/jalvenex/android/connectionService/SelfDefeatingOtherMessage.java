package com.jalvenex.android.connectionService;

/**
 * A match's message under the self-defeating check; DatabaseHelper only names the type.
 */
public class SelfDefeatingOtherMessage {
}
