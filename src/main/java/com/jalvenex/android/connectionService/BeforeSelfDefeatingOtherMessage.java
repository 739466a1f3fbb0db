package com.jalvenex.android.connectionService;

/**
 * A match's message from before the self-defeating check; DatabaseHelper only names the type.
 */
public class BeforeSelfDefeatingOtherMessage {
}
