/*
 * Reacts to an XMPP connection closing by closing the shared XmppConnection and scheduling a login
 * attempt on a Timer after logintime milliseconds. A closure caused by a stream conflict does
 * neither. Each attempt reads the stored user data. When login succeeds, the attempt closes the
 * connection and starts or restarts LogotipoConnectionService. When it fails, another attempt is
 * scheduled on the same Timer, so attempts repeat every 2000 ms until one succeeds or the Timer is
 * cancelled. The reconnection callbacks report through toasts shown on the main thread.
 */
package com.jalvenex.android.connectionService;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.utils.Common;
import com.jalvenex.android.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;

public class LogotipoConnectionListener implements ConnectionListener{

    private String password;
    private String username;
    /**
     * Timer that runs the pending login attempts. It is replaced on each closure.
     */
    private Timer tExit;
    /**
     * Delay in milliseconds before each login attempt.
     */
    private int logintime = 2000;
    private Context context;
    public LogotipoConnectionListener(Context context){
        this.context=context;
    }

    @Override
    public void connectionClosed() {
        Log.log("LogotipoConnectionListener", "Connection closed");
        XmppConnection.getInstance().closeConnection();
        // A new Timer is made for each closure and the last one is cancelled with its pending
        // attempt; timetask reuses tExit for later attempts.
        if (tExit != null) {
            tExit.cancel();
        }
        tExit = new Timer();
        tExit.schedule(new timetask(), logintime);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.log("LogotipoConnectionListener", "Connection closed anomaly");
        // Only the exact message "stream:error (conflict)" is skipped. A null message compares
        // unequal, so it still leads to a close and a retry.
        boolean error = "stream:error (conflict)".equals(e.getMessage());
        if (!error) {
            XmppConnection.getInstance().closeConnection();
            if (tExit != null) {
                tExit.cancel();
            }
            // The timer is restarted here just as in connectionClosed.
            tExit = new Timer();
            tExit.schedule(new timetask(), logintime);
        }
    }

    @Override
    public void reconnectingIn(int seconds) {
        toast("Connection retry  "+seconds);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        e.printStackTrace();
        toast("Connection fail  "+e);
    }

    @Override
    public void reconnectionSuccessful() {
        toast("Connection Successful");
    }

    /**
     * Smack calls the reconnection callbacks on its own thread, which has no Looper; the Toast is
     * made on the main thread.
     */
    private void toast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Runs only when a userid is stored in prefs_login. The XMPP username is the stored user id
     * plus "-jalvenex".
     */
    class timetask extends TimerTask {

        @Override
        public void run() {
            Gson gson = new Gson();
            SharedPreferences sharedPreferencesuserdetails = context.getSharedPreferences("prefs_login",
                    Context.MODE_PRIVATE);
            // An empty or absent userid ends the attempt, and no further attempt is scheduled.
            if (!sharedPreferencesuserdetails.getString("userid", "").equals(""))
            {
                GsonData.Data gsondata = gson.fromJson(Common.getPreferences(context,
                        "data"), GsonData.Data.class);
                // A suffix is always appended, so username is never null or empty. The check below
                // therefore turns on password.
                username = gsondata.getUserid() + "-jalvenex";
                // Read from XmppConnection's static field afresh on each attempt.
                password = XmppConnection.password;
                if (username != null && !username.equals("") && password != null
                        && !password.equals("")) {
                    Log.log("LogotipoConnectionListener", "Attempt to login");
                    // When login succeeds, the connection is closed and the service is started
                    // or restarted. Otherwise another timetask is scheduled on tExit.
                    if (XmppConnection.getInstance().login(username, password)) {
                        XmppConnection.getInstance().closeConnection();
                        boolean is_xammp_running = isServiceRunning(context,
                                LogotipoConnectionService.class);
                        if (!is_xammp_running) {
                            Intent in = new Intent(context,
                                    LogotipoConnectionService.class);
                            context.startService(in);
                        } else {
                            Intent in = new Intent(context, LogotipoConnectionService.class);
                            context.stopService(in);
                            context.startService(new Intent(context, LogotipoConnectionService.class));

                        }
                        Log.log("LogotipoConnectionListener", "Login is successful");
                    } else {
                        Log.log("LogotipoConnectionListener", "Re login");
                        // Runs on tExit's own thread, so the next attempt comes logintime after
                        // this one ends. Cancelling tExit on a new closure also ends this chain.
                        tExit.schedule(new timetask(),logintime);
                    }
                }
            }
        }
    }
    /**
     * The same running-service check as in ChatBroadcast, matching by fully qualified class name.
     */
    private boolean isServiceRunning(Context context,
                                     Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
