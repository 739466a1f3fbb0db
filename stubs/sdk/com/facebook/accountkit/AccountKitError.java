// Stand-in for Facebook Account Kit's AccountKitError (sign-in is not available here).
package com.facebook.accountkit;

public final class AccountKitError {

    AccountKitError() {
    }
}
