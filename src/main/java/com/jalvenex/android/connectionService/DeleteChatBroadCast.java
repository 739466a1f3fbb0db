/*
 * Passes a received broadcast on inside the app as a local "chatdelete" broadcast. It carries the
 * incoming "userid" extra and a fixed "message" extra.
 */
package com.jalvenex.android.connectionService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class DeleteChatBroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();
        Intent chatDelete = new Intent("chatdelete");
        chatDelete.putExtra("message", "data");
        // If the incoming intent has no "userid" extra, null is forwarded.
        chatDelete.putExtra("userid", intent.getStringExtra("userid"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(chatDelete);
    }
}
