// Stand-in for Facebook Account Kit's AccountKitError (sign-in is not available here).
package com.facebook.accountkit;

public final class AccountKitError {

    private final String message;

    AccountKitError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
