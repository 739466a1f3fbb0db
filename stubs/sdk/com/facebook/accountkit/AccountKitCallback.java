// Stand-in for Facebook Account Kit's AccountKitCallback (sign-in is not available here).
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
