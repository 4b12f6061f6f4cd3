package com.game.win8;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the daily reminder alarm set by AppActivity.remind() and starts AlarmService, which
 * posts the notification.
 */
public class Receiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every alarm starts AlarmService with a fresh intent, so nothing from the alarm's own
		// intent reaches the service.
		context.startService(new Intent(context, AlarmService.class));
	}
}
