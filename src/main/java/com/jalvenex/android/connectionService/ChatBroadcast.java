/*
 * On any broadcast, this restarts the chat service when the device has a connected network and a
 * user's data is stored under the "data" preference. If LogotipoConnectionService is not running,
 * it is started. If it is running, it is stopped and then started again. isServiceRunning matches
 * running services by class name. isInternetOn scans every network for a CONNECTED state.
 */
package com.jalvenex.android.connectionService;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.utils.Common;

public class ChatBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInternetOn(context)) {
            Gson gson = new Gson();
            GsonData.Data gsondata = gson.fromJson(Common.getPreferences(context,
                    "data"), GsonData.Data.class);
            // Gson yields null for a null or empty JSON string, so with no stored user data
            // nothing is started or stopped.
            if(gsondata != null) {
                {
                    boolean is_xammp_running = isServiceRunning(context,
                            LogotipoConnectionService.class);
                    if (!is_xammp_running) {
                        Intent in = new Intent(context, LogotipoConnectionService.class);
                        context.startService(in);
                    } else {
                        Intent in = new Intent(context,LogotipoConnectionService.class);
                        context.stopService(in);
                        context.startService(new Intent(context, LogotipoConnectionService.class));
                    }
                }
            }
        }
    }
    /*******************************************
     * isServiceRunning
     * <p>
     * If service already running
     * return true
     * else
     * return false
     ******************************************/
    private boolean isServiceRunning(Context context,
                                     Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. Any one whose class name equals
        // serviceClass's fully qualified name gives true.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    //internet checking method
    private boolean isInternetOn(Context context) {
        boolean haveConnectedNetwork = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                if (netInfo != null) {
                    // The flag is only ever set to true, so one connected network among all of
                    // them is enough. The loop runs to the end either way.
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
                            haveConnectedNetwork = true;

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return haveConnectedNetwork;

    }

}
