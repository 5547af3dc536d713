/*
 * Robolectric tests of the first-run flow. The launcher routes to the splash screen, whose intro
 * switches write preferences and whose login button opens the main screen; later starts skip the
 * intro. Most tests begin with startFirstRun, which runs the launcher, follows its intent into
 * SplashActivity and idles the main looper so delayed startup work has finished. One test drives
 * the notifications service from end to end against pages served by SiteStandIn and checks the
 * notifications it posts.
 */
package com.gartevia.studios.swipeforfacebook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;
import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.main.MainActivity;
import com.gartevia.studios.swipeforfacebookfree.main.MainLauncher;
import com.gartevia.studios.swipeforfacebookfree.service.Notifications;
import com.gartevia.studios.swipeforfacebookfree.service.SiteStandIn;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The launcher start with the splash switch on (its default), on a first run. */
    private SplashActivity startFirstRun() {
        // Started with the same action and category as a home-screen tap; its next started
        // activity must be the splash screen.
        MainLauncher launcher = Robolectric.buildActivity(MainLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent splash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Runs three seconds of posted main-looper work, so timed splash steps and the startup
        // cache check complete before assertions.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void firstStartShowsTheIntroUntilLoginAndLaterStartsOnlyTheLogo() {
        SplashActivity intro = startFirstRun();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.splash_intro).getVisibility());
        // On a first run the notifications switch starts off, and the stored preference agrees
        // with it.
        assertFalse(((SwitchCompat) intro.findViewById(R.id.splash_settings_notifs)).isChecked());
        assertFalse(UserPreferences.isNotifsEnabled(intro));
        // While the intro is shown nothing is launched; the main screen waits for the login
        // button.
        assertNull(shadowOf(intro).getNextStartedActivity());

        intro.findViewById(R.id.splash_login).performClick();
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // SINGLE_TOP keeps an existing MainActivity on top from being stacked again.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertTrue(intro.isFinishing());

        // The intro does not come back: the next start shows the logo and opens the main screen.
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(next.findViewById(R.id.splash_intro));
        assertNotNull(next.findViewById(R.id.text_logo));
        // One second of looper time is enough for the logo screen to hand off to MainActivity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUpdateFromAnOlderVersionEmptiesTheCache() throws Exception {
        // A stored version string older than the app's makes startup treat the launch as an
        // update.
        UserPreferences.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("appVersion", "7.4").apply();
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        startFirstRun();
        // The file only disappears if startup emptied the cache directory.
        assertFalse(cached.exists());
    }

    @Test
    public void introNotificationsSwitchMakesTheBackgroundServicePostWhatTheSiteShows() throws Exception {
        // System properties are process-wide, so this value stays set after the test.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)"); // as the device sets it
        // Makes AsyncTasks run synchronously on the calling thread, so the service's page fetches
        // finish inside this test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SplashActivity intro = startFirstRun();
        // Clicking the row background toggles the notifications switch on before login.
        intro.findViewById(R.id.splash_settings_notifs_bg).performClick();
        intro.findViewById(R.id.splash_login).performClick();
        ShadowLooper.idleMainLooper();
        // Creating and pausing the main screen leaves it in the background, where it starts the
        // notifications service.
        Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup().pause();
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=1; xs=2"); // the session the login page leaves

        Intent started;
        // Skips other started services until the Notifications one; if none was started, the queue
        // returns null and the test fails with an exception.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started.getComponent() == null || !started.getComponent().getClassName().equals(Notifications.class.getName()));
        // Serves the two paths with the given HTML; try-with-resources closes it once the service
        // pass is done.
        try (SiteStandIn site = new SiteStandIn(Map.of(
                "/notifications.php", "<div id='notifications_list'><div class='aclb'><div class='touchable-notification'>"
                        + "<a href='/story.php?id=1'>Ann commented on your post.<span class='mfss fcg'>2 min</span></a></div></div></div>",
                "/messages", "<div id='viewport'><div id='page'><div class='_129-'><a id='messages_jewel'><span class='_59tg'>1</span></a></div>"
                        + "<div id='threadlist_rows'><div id='threadlist_row_1' class='aclb'><a href='/messages/read/?tid=cid.c.100%3A200'>"
                        + "<header><h3>Bob</h3><span class='snippet'>See you</span></header></a></div></div></div></div>"))) {
            // Android's part: the service from the intent the switch (and the main screen) sent
            ServiceController<Notifications> service = Robolectric.buildService(Notifications.class, started).create().startCommand(0, 1);
            // The service works on a thread named "Handler Thread", so only live loopers with that
            // name are idled.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().getName().equals("Handler Thread") && looper.getThread().isAlive()) {
                    shadowOf(looper).idle(); // the service's pass
                }
            }
            // Delivers anything the service posted back to the main thread before the service is
            // destroyed.
            ShadowLooper.idleMainLooper();
            service.destroy();
        }

        NotificationManager notifications = intro.getSystemService(NotificationManager.class);
        // Notification 2 carries the notifications page's entry as its text and notification 1 the
        // message thread's sender as its title.
        assertEquals("Ann commented on your post.", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Bob", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void introSwitchesStoreTheChoicesAndHidingSponsoredPostsNeedsPro() {
        SplashActivity intro = startFirstRun();
        // Clicking the row background turns chat heads on with no further check.
        intro.findViewById(R.id.splash_settings_chatheads_bg).performClick();
        assertTrue(UserPreferences.isChatHeadsEnabled(intro));

        intro.findViewById(R.id.splash_settings_adblock_bg).performClick();
        // Without pro the ad-block switch stays off, no preference is stored and the support
        // dialog is shown.
        assertFalse(((SwitchCompat) intro.findViewById(R.id.splash_settings_adblock)).isChecked());
        assertFalse(AppSettings.isProUnlocked(intro));
        assertFalse(UserPreferences.isSponsoredPostsHidden(intro));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(intro.getString(R.string.support_development_message), message.getText().toString());
    }

    @Test
    public void themeDialogAppliesAFreeThemeAndKeepsProThemesLocked() {
        SplashActivity intro = startFirstRun();
        intro.findViewById(R.id.splash_settings_theme_bg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView themes = dialog.findViewById(R.id.recycler_themes);
        // Measuring and laying out forces the RecyclerView to bind its rows; without it
        // findViewHolderForAdapterPosition returns null.
        themes.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        themes.layout(0, 0, 480, 2000);
        assertEquals(11, themes.getAdapter().getItemCount());

        // Position 3 is a locked theme: the stored theme stays 0 and the dialog stays open.
        themes.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(0, UserPrefs.getAppTheme(intro));
        assertTrue(dialog.isShowing());

        // Position 1 is free: it is stored as theme 1 and the dialog closes.
        themes.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, UserPrefs.getAppTheme(intro));
        assertFalse(dialog.isShowing());
    }
}
