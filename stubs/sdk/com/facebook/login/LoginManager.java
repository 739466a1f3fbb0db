// Stand-in for Facebook login's LoginManager (its SDK needs an app id and initialisation): nobody is signed in,
// so logging out has nothing to clear.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
