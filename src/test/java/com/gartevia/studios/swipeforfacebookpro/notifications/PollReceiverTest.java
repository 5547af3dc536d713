/*
 * Checks that PollReceiver, on an explicit broadcast, sets the hourly sync alarm only once
 * notifications are enabled in UserPrefs, and that the alarm fires the Notifications service.
 */
package com.gartevia.studios.swipeforfacebookpro.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.gartevia.studios.swipeforfacebookfree.service.Notifications;
import com.gartevia.studios.swipeforfacebookpro.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Version P's alarm receiver, reached by an explicit broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PollReceiverTest {

    @Test
    public void broadcastSetsTheSyncAlarmOnlyWhileNotificationsAreOn() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        context.sendBroadcast(new Intent(context, PollReceiver.class));
        // Robolectric delivers the broadcast through the main looper, so it is drained before
        // looking for an alarm.
        ShadowLooper.idleMainLooper();
        assertNull(alarms.peekNextScheduledAlarm());

        UserPrefs.saveIsNotifsEnabled(context, true);
        context.sendBroadcast(new Intent(context, PollReceiver.class));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(3600000, alarm.getIntervalMs());
        // alarm.operation is the PendingIntent the alarm fires; its saved intent names the
        // Notifications service from the free package.
        assertEquals(Notifications.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
