package com.gartevia.studios.swipeforfacebook.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;

import com.facebook.AccessToken;
import com.gartevia.studios.swipeforfacebook.R;
import com.gartevia.studios.swipeforfacebook.utils.UserPrefs;
import com.gartevia.studios.swipeforfacebookfree.main.MainLauncher;
import com.gartevia.studios.swipeforfacebookfree.service.Notifications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Version O's settings screen, started by explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(context, SettingsActivity.class)).setup().get();
    }

    @Test
    public void rowsSaveTheirSettingAndNotificationsScheduleTheSync() {
        SettingsActivity settings = start();
        settings.findViewById(R.id.enable_notifs).performClick();
        settings.findViewById(R.id.chrome_custom_tabs).performClick();

        assertTrue(UserPrefs.getIsNotifsEnabled(context));
        assertFalse(UserPrefs.getIsChromeCustomTabsEnabled(context));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(3600000, alarm.getIntervalMs());
        assertEquals(Notifications.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void lookAndFeelRestartsTheMainScreenOnLeaving() {
        SettingsActivity settings = start();
        settings.findViewById(R.id.look_feel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, UserPrefs.getLookFeel(context));

        settings.onBackPressed();
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(UserPrefs.getShouldRestart(context));
    }

    @Test
    public void logOutEndsTheSessionAndWipesSettings() {
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=1");
        SettingsActivity settings = start();
        settings.findViewById(R.id.enable_messages).performClick();
        settings.findViewById(R.id.log_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(UserPrefs.getIsMessagesEnabled(context));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(MainLauncher.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
