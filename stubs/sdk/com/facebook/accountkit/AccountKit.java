// Stand-in for Facebook Account Kit (its SDK needs an app id and initialisation): nobody is ever signed in.
package com.facebook.accountkit;

public final class AccountKit {

    private AccountKit() {
    }

    /** There is no signed-in account, so the callback always gets the error. */
    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        callback.onError(new AccountKitError());
    }
}
