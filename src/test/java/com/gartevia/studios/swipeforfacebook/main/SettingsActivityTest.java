/*
 * Drives SettingsActivity under Robolectric: each test starts it from an explicit intent, clicks
 * rows or menu items, answers any dialog through confirm, and then checks what UserPrefs stored,
 * which alarms are scheduled, which activity starts next and which notification is posted. The
 * first test continues past the screen. It fires the scheduled alarm's PendingIntent, builds the
 * Notifications service that the alarm started, and lets the service fetch a canned notifications
 * page served by SiteStandIn. It then reads the posted notification. Dialog answers always go
 * through confirm, which idles the main looper so the positive button's work finishes before the
 * asserts.
 */
package com.gartevia.studios.swipeforfacebook.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.gartevia.studios.swipeforfacebook.R;
import com.gartevia.studios.swipeforfacebook.utils.UserPrefs;
import com.gartevia.studios.swipeforfacebookfree.main.MainLauncher;
import com.gartevia.studios.swipeforfacebookfree.service.Notifications;
import com.gartevia.studios.swipeforfacebookfree.service.SiteStandIn;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Version O's settings screen, started by explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow wraps the application's AlarmManager, so alarms that SettingsActivity schedules
     * through the same application show up here.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(context, SettingsActivity.class)).setup().get();
    }

    @Test
    public void rowsSaveTheirSettingAndNotificationsMakeTheProgramsServiceFetch() throws Exception {
        SettingsActivity settings = start();
        // After one click each, sponsored blocking and notifications read true while custom tabs
        // read false. Turning notifications on schedules a repeating alarm of 3600000 ms (one
        // hour) whose PendingIntent targets the Notifications service.
        settings.findViewById(R.id.enable_notifs).performClick();
        settings.findViewById(R.id.chrome_custom_tabs).performClick();
        settings.findViewById(R.id.block_sponsored_content).performClick();

        assertTrue(UserPrefs.getIsSponsoredContentBlocked(context));
        assertTrue(UserPrefs.getIsNotifsEnabled(context));
        assertFalse(UserPrefs.getIsChromeCustomTabsEnabled(context));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(3600000, alarm.getIntervalMs());
        assertEquals(Notifications.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The alarm fires: the program's service starts and fetches from a stand-in of the site on localhost.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=1");
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)"); // as the device sets it
        // AsyncTask work is run inline on the calling thread, so anything the service hands to
        // AsyncTask finishes without extra scheduling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // send() fires the PendingIntent, which only records a service start. buildService replays
        // that recorded intent through create and startCommand with flags 0 and startId 1.
        alarm.operation.send();
        // The map ties a request path to the body served for it. try-with-resources closes the
        // server only after the service has been destroyed.
        try (SiteStandIn site = new SiteStandIn(Collections.singletonMap("/notifications.php", "<div id='notifications_list'>"
                + "<div class='aclb'><div class='touchable-notification'><a href='/story.php?id=1'>Ann commented on your post."
                + "<span class='mfss fcg'>2 min</span></a></div></div></div>"))) {
            ServiceController<Notifications> service = Robolectric.buildService(Notifications.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            // The fetch runs on a looper thread named "Handler Thread". Only that looper is idled,
            // which runs its queued work.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().getName().equals("Handler Thread")) shadowOf(looper).idle();
            }
            service.destroy();
        }
        // Idling the main looper afterwards delivers anything posted back to it. The notification
        // is then read under id 2, and its text is the anchor's text without the "2 min" span.
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Ann commented on your post.", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void showsOnlyTheRowsItBinds() {
        SettingsActivity settings = start();
        // The peek row is laid out but not shown. The security lock row is hidden by making its
        // grandparent GONE.
        assertTrue(settings.findViewById(R.id.load_all_tabs).isShown());
        assertTrue(settings.findViewById(R.id.chrome_custom_tabs).isShown());
        assertTrue(settings.findViewById(R.id.block_sponsored_content).isShown());
        assertFalse(settings.findViewById(R.id.peek).isShown());
        assertEquals(View.GONE, ((View) settings.findViewById(R.id.security_lock).getParent().getParent()).getVisibility());
    }

    @Test
    public void dialogsSaveQuietHoursSyncFrequencyAndCacheRequest() {
        SettingsActivity settings = start();
        settings.findViewById(R.id.quiet_hours).performClick();
        // Item 0 of quiet hours marks hour 0 quiet and leaves hour 1 alone. Item 0 of the sync
        // dialog stores 300000 ms and relabels the row "Synced every 5 minutes". Clear cache has
        // no list, so it takes -1 and only the positive button.
        confirm(0);
        settings.findViewById(R.id.notif_sync_frequency).performClick();
        confirm(0);
        settings.findViewById(R.id.clear_cache).performClick();
        confirm(-1);

        assertTrue(UserPrefs.getIsHourQuiet(context, 0));
        assertFalse(UserPrefs.getIsHourQuiet(context, 1));
        assertEquals(300000, UserPrefs.getNotifSyncFrequency(context));
        assertEquals("Synced every 5 minutes", ((TextView) settings.findViewById(R.id.notif_sync_frequency_text)).getText().toString());
        assertTrue(UserPrefs.getIsClearCacheTrue(context));
    }

    @Test
    public void bugReportMailCarriesTheDeviceInfo() {
        SettingsActivity settings = start();
        shadowOf(settings).clickMenuItem(R.id.action_bug);
        // The bug report starts a chooser, and the mail intent is read from its EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Swipe for Facebook - Bug Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Package Name: " + context.getPackageName()));
    }

    /** Taps the list item (when given) of the open dialog and then its positive button. */
    private static void confirm(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A negative item means the dialog has no list to click.
        if (item >= 0) shadowOf(dialog.getListView()).performItemClick(item);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the button's click handler finish before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lookAndFeelRestartsTheMainScreenOnLeaving() {
        SettingsActivity settings = start();
        settings.findViewById(R.id.look_feel).performClick();
        // Item 2 is stored as look and feel 2. Leaving with back then starts MainActivity with
        // CLEAR_TOP and clears the shouldRestart flag, so the restart is requested only once.
        confirm(2);
        assertEquals(2, UserPrefs.getLookFeel(context));

        settings.onBackPressed();
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(UserPrefs.getShouldRestart(context));
    }

    @Test
    public void logOutEndsTheSessionAndWipesSettings() {
        // A login cookie and message notifications are set up first. Confirming log out then
        // leaves no access token, turns messages off, cancels every alarm, starts MainLauncher and
        // finishes settings.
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
