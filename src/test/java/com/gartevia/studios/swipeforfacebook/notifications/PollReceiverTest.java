/*
 * Sends an explicit broadcast to PollReceiver and checks the alarm it leaves behind, based on
 * UserPrefs. With message notifications on and a frequency of 900000 ms, an ELAPSED_REALTIME alarm
 * repeats at that interval. With them off, nothing is scheduled. Each broadcast is followed by
 * idling the main looper, because delivery to the receiver is queued.
 */
package com.gartevia.studios.swipeforfacebook.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.gartevia.studios.swipeforfacebook.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Version O's alarm receiver, reached by an explicit broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PollReceiverTest {

    @Test
    public void broadcastSetsTheSyncAlarmOnlyWhileNotificationsAreOn() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // 900000 ms is fifteen minutes, and the alarm's interval must equal the stored frequency
        // exactly.
        UserPrefs.saveIsMessagesEnabled(context, true);
        UserPrefs.saveNotifSyncFrequency(context, 900000);
        context.sendBroadcast(new Intent(context, PollReceiver.class));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(900000, alarm.getIntervalMs());
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());

        // The second broadcast runs with messages off, and afterwards no alarm is left scheduled.
        UserPrefs.saveIsMessagesEnabled(context, false);
        context.sendBroadcast(new Intent(context, PollReceiver.class));
        ShadowLooper.idleMainLooper();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
