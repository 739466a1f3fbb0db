package com.jalvenex.android.connectionService;

import android.content.Context;

import com.jalvenex.android.R;
import com.jalvenex.android.utils.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * The one XMPP connection of the app, to the chat server named in res/values/server.xml. Every
 * user's account is "<userid>-jalvenex" with the one password below; login creates the account by
 * in-band registration when there is none yet.
 */
public class XmppConnection {

    public static String password = "jalvenex-chat";

    private static XmppConnection xmppConnection;
    private XMPPConnection connection;

    static {
        SASLAuthentication.supportSASLMechanism("PLAIN", 0);
    }

    public static synchronized XmppConnection getInstance() {
        if (xmppConnection == null) {
            xmppConnection = new XmppConnection();
        }
        return xmppConnection;
    }

    /**
     * The current connection, connected now when there is none.
     */
    public synchronized XMPPConnection getConnection() {
        if (connection == null) {
            openConnection();
        }
        return connection;
    }

    private boolean openConnection() {
        try {
            if (connection == null || !connection.isConnected()) {
                Context context = LogotipoConnectionService.context;
                ConnectionConfiguration config = new ConnectionConfiguration(context.getString(R.string.xmpp_host),
                        context.getResources().getInteger(R.integer.xmpp_port), context.getString(R.string.xmpp_domain));
                config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
                config.setSASLAuthenticationEnabled(true);
                // LogotipoConnectionListener does the reconnecting
                config.setReconnectionAllowed(false);
                // LogotipoConnectionService goes online once it listens for messages
                config.setSendPresence(false);
                connection = new XMPPConnection(config);
                connection.connect();
            }
            return true;
        } catch (XMPPException e) {
            Log.log("XmppConnection", "Connection failed " + e);
            connection = null;
        }
        return false;
    }

    /**
     * Logs in as account; returns whether the connection is now logged in as that account.
     */
    public synchronized boolean login(String account, String password) {
        if (connection != null && connection.isAuthenticated()) {
            if (connection.getUser().startsWith(account.toLowerCase() + "@")) {
                return true;
            }
            closeConnection();
        }
        try {
            if (!openConnection()) {
                return false;
            }
            connection.login(account, password);
            return true;
        } catch (XMPPException e) {
            Log.log("XmppConnection", "Login failed " + e);
        }
        // no such account yet: register it on a new stream and log in with it
        closeConnection();
        try {
            if (!openConnection()) {
                return false;
            }
            connection.getAccountManager().createAccount(account, password);
            connection.login(account, password);
            return true;
        } catch (XMPPException e) {
            Log.log("XmppConnection", "Registration failed " + e);
            closeConnection();
        }
        return false;
    }

    public synchronized void closeConnection() {
        if (connection != null) {
            XMPPConnection closing = connection;
            connection = null;
            closing.disconnect();
        }
    }
}
