/*
 * Keeps a repeating wakeup alarm that starts the Notifications service, re-arming it on any
 * received broadcast and cancelling it when a caller passes true or when both notification and
 * message preferences are off.
 */
package com.gartevia.studios.swipeforfacebookfree.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gartevia.studios.swipeforfacebookfree.service.Notifications;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

public class PollReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Passing false re-arms the alarm; setRepeating with an equal PendingIntent replaces any
		// existing alarm rather than adding one.
		scheduleAlarms (context, false);
	}

	public static void scheduleAlarms (Context ctxt, boolean cancel) {
	    AlarmManager mgr = (AlarmManager) ctxt.getSystemService (Context.ALARM_SERVICE);
		Intent i = new Intent(ctxt, Notifications.class);
		// The same request code and intent yield a matching PendingIntent each call, so cancel
		// finds the alarm set earlier.
		PendingIntent pi = PendingIntent.getService(ctxt, 0, i, 0);

	    // The cancel flag matters only when a feature is enabled; with both off, the alarm is
	    // cancelled regardless.
	    if (UserPrefs.getIsNotifsEnabled(ctxt) || UserPrefs.getIsMessagesEnabled(ctxt)) {
	    	if (cancel) {
	    		mgr.cancel(pi);
	    		Log.d("PollReceiver", "Notification repeating alarm canceled");
	    	} else {
			    // First trigger at 5 seconds of elapsed realtime, then repeat at the user's sync frequency
			    mgr.setRepeating (AlarmManager.ELAPSED_REALTIME_WAKEUP, (5 * 1000), UserPrefs.getNotifSyncFrequency (ctxt), pi);
				Log.d("PollReceiver", "Notification repeating alarm started");
	    	}
	    } else {
    		mgr.cancel(pi);
			Log.d("PollReceiver", "Notification repeating alarm canceled");
	    }
	}
}
