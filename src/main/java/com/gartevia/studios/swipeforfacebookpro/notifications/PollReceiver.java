/*
 * Keeps a repeating alarm that starts the Notifications service while notification or message
 * polling is enabled, and cancels it otherwise; each received broadcast reapplies this choice.
 */
package com.gartevia.studios.swipeforfacebookpro.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gartevia.studios.swipeforfacebookfree.service.Notifications;
import com.gartevia.studios.swipeforfacebookpro.utils.UserPrefs;

/**
 * Notifications alarm manager
 */
public class PollReceiver extends BroadcastReceiver {
    public static void scheduleAlarms(Context ctxt, boolean cancel) {
        AlarmManager alarms = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(ctxt, Notifications.class);
        // The same intent and request code 0 give a matching PendingIntent each call, so cancel
        // removes the alarm set earlier.
        PendingIntent pi = PendingIntent.getService(ctxt, 0, i, 0);

        if ((UserPrefs.getIsNotifsEnabled(ctxt) || UserPrefs.getIsMessagesEnabled(ctxt)) && !cancel) {
            // ELAPSED_REALTIME does not wake the device; 5000 is milliseconds since boot, usually
            // already past, so the first run fires promptly.
            alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, 5000,
                    UserPrefs.getNotifSyncFrequency(ctxt), pi);
            Log.d("PollReceiver", "Notification repeating alarm started");
        } else {
            alarms.cancel(pi);
            Log.d("PollReceiver", "Notification repeating alarm canceled");
        }
    }

    @Override
    public void onReceive(Context ctxt, Intent intent) {
        // Passing false keeps the alarm only while a toggle is on.
        scheduleAlarms(ctxt, false);
    }
}
