/*
 * Keeps one repeating alarm that starts the Notifications service, or cancels it when both
 * notifications and messages are disabled or the caller asks. Any broadcast this receiver gets
 * re-applies the current preferences.
 */
package com.gartevia.studios.swipeforfacebook.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gartevia.studios.swipeforfacebookfree.service.Notifications;
import com.gartevia.studios.swipeforfacebook.utils.UserPrefs;

public class PollReceiver extends BroadcastReceiver {

    public static void scheduleAlarms(Context context, boolean cancel) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(context, Notifications.class);
        // Request code 0 and no flags give the same PendingIntent in both branches, so cancel
        // removes the alarm that setRepeating registered.
        PendingIntent servicePendingIntent =
                PendingIntent.getService(context, 0, serviceIntent, 0);

        if ((!UserPrefs.getIsNotifsEnabled(context) && !UserPrefs.getIsMessagesEnabled(context)) || cancel) {
            alarmManager.cancel(servicePendingIntent);

            Log.d("PollReceiver", "Notification repeating alarm canceled");
        } else {
            // The trigger of 5000 is measured from boot on the non-waking elapsed clock, so once
            // that has passed the first run fires immediately.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    5000,
                    UserPrefs.getNotifSyncFrequency(context),
                    servicePendingIntent);

            Log.d("PollReceiver", "Notification repeating alarm started");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleAlarms(context, false);
    }
}
