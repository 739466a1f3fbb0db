// Stand-in for Facebook Account Kit's Account (sign-in is not available here).
package com.facebook.accountkit;

public final class Account {

    private final String id;

    Account(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
