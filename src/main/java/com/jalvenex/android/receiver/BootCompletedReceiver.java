/*
 * Starts LogotipoConnectionService for any broadcast that reaches this receiver; the intent's
 * action is not checked.
 */
package com.jalvenex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvenex.android.connectionService.LogotipoConnectionService;

public  class BootCompletedReceiver extends BroadcastReceiver  {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, LogotipoConnectionService.class));
	}

}
