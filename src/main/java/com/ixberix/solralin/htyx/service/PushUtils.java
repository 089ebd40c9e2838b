/*
 * Schedules a repeating start of a service through AlarmManager.
 */
package com.ixberix.solralin.htyx.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Keeps a service running by starting it now and again every few seconds.
 */
public class PushUtils {

	/**
	 * Starts cls with action now, then AlarmManager starts it again every seconds.
	 */
	public static void startPollingService(Context context, int seconds,
			Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		context.startService(intent);
		// Request code 0 with FLAG_UPDATE_CURRENT means a second call for the same class and
		// action reuses this PendingIntent, so its alarm replaces the first one instead of adding
		// a second.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// seconds = 30 gives a first start 30000 ms from now and then one every 30000 ms; the long
		// factor keeps the product from overflowing an int.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + seconds * 1000L,
				seconds * 1000L, pendingIntent);
	}
}
