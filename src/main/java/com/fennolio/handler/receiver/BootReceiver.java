/*
 * Starts the StepCounter service on every broadcast it receives; the action is not checked, so
 * registration alone decides what triggers it.
 */
package com.fennolio.handler.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennolio.handler.service.StepCounter;

public class BootReceiver extends BroadcastReceiver  {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent myIntent = new Intent(context, StepCounter.class);
		context.startService(myIntent);
	}
}
