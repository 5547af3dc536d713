/*
 * Checks the settings screen row by row. Each test opens SettingsActivity, taps a row, works
 * through any dialog the row opens, and then reads the result back from UserPrefs, from the row's
 * label, or from the intent the activity started. The static helpers carry the shared steps: tap
 * clicks and drains the main looper, choose and confirm drive the latest support AlertDialog,
 * setTimeAndConfirm fills a framework TimePicker dialog, and shows and find search a view tree
 * recursively for a text or a view type. The pro prompt and the restart snackbar are both detected
 * by finding their strings in the view tree.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

/** The settings rows (jobs 48-65 of the notes), each through SettingsActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Used by the switch-row suppliers, so they read preferences without holding on to the
     * activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    static SettingsActivity open() {
        // Built with no intent, the way a plain launch starts it, and taken through setup so it is
        // resumed and visible.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Draining the looper lets any work the click posted, such as a dialog or a snackbar,
        // finish before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Picks item {@code index} of the latest single-choice dialog and presses its positive button. */
    static void choose(int index) {
        // The cast fails if the latest dialog is a framework AlertDialog. The time dialogs are
        // that kind, which is why they go through setTimeAndConfirm instead.
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // A null view with position index selects that item, and the id argument simply mirrors
        // the position.
        d.getListView().performItemClick(null, index, index);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static boolean proPromptShown(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        // isShowing matters because getLatestDialog can still return an older dialog that has
        // already been dismissed.
        return d.isShowing() && shows(d.getWindow().getDecorView(), a.getString(R.string.support_development_title));
    }

    /**
     * Depth-first search that compares each TextView's text exactly. Children are walked in order,
     * and the first match ends the walk.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static boolean restartSnackbarShown(Activity a) {
        // Searches only under root_settings, where the snackbar text is expected to appear.
        return shows(a.findViewById(R.id.root_settings), a.getString(R.string.settings_exit_to_apply));
    }

    private String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void overflowSettingsItemOpensSettings() {
        // MainActivity is built directly, without the launcher, and its queued work is drained
        // before the settings row in its menu is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.action_settings).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), i.getComponent().getClassName());

        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
        assertEquals(s.getString(R.string.title_activity_settings), s.getSupportActionBar().getTitle());
        assertFalse(s.findViewById(R.id.chrome_custom_tabs).isShown()); // versions O/P's row
    }

    @Test
    public void switchRowsSaveTheirPreferenceAndShowDependentRows() {
        SettingsActivity s = open();
        // Both dependent rows start hidden. They are expected to appear once the loop below
        // switches notifications and messages on.
        assertEquals(View.GONE, s.findViewById(R.id.notif_sync_frequency).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.optimize_messages).getVisibility());

        // Each entry pairs a switch id with a reader for the preference it should flip.
        // enable_notifs and enable_messages come before optimize_messages, the row that enabling
        // messages reveals.
        Object[][] rows = {
                {R.id.load_all_tabs, (Supplier<Boolean>) () -> UserPrefs.getIsLoadAllTabsEnabled(app)},
                {R.id.location_access, (Supplier<Boolean>) () -> UserPrefs.getIsLocationAccessEnabled(app)},
                {R.id.confirm_close, (Supplier<Boolean>) () -> UserPrefs.getIsConfirmCloseEnabled(app)},
                {R.id.enable_notifs, (Supplier<Boolean>) () -> UserPrefs.getIsNotifsEnabled(app)},
                {R.id.enable_messages, (Supplier<Boolean>) () -> UserPrefs.getIsMessagesEnabled(app)},
                {R.id.optimize_messages, (Supplier<Boolean>) () -> UserPrefs.getIsMessagesOptimized(app)},
                {R.id.switch_notif_sound, (Supplier<Boolean>) () -> UserPrefs.getIsNotifSoundEnabled(app)},
                {R.id.notif_vibrate, (Supplier<Boolean>) () -> UserPrefs.getIsNotifVibrationEnabled(app)},
                {R.id.notif_led, (Supplier<Boolean>) () -> UserPrefs.getIsNotifLedEnabled(app)},
                {R.id.foreground_sync, (Supplier<Boolean>) () -> UserPrefs.getIsForegroundSyncEnabled(app)},
                {R.id.swipe_tabs, (Supplier<Boolean>) () -> UserPrefs.getIsSwipeTabsEnabled(app)},
                {R.id.collapse_toolbar, (Supplier<Boolean>) () -> UserPrefs.getIsCollapseToolbarEnabled(app)},
                {R.id.enable_fab, (Supplier<Boolean>) () -> UserPrefs.getIsFabEnabled(app)},
                {R.id.enable_splash_screen, (Supplier<Boolean>) () -> UserPrefs.getIsSplashScreenEnabled(app)},
                {R.id.top_feed, (Supplier<Boolean>) () -> UserPrefs.getIsTopFeedPreferred(app)},
                {R.id.hide_composer, (Supplier<Boolean>) () -> UserPrefs.getIsComposerHidden(app)},
                {R.id.hide_people, (Supplier<Boolean>) () -> UserPrefs.getIsPeopleHidden(app)},
                {R.id.selectable_text, (Supplier<Boolean>) () -> UserPrefs.getIsTextSelectable(app)},
        };
        for (Object[] row : rows) {
            @SuppressWarnings("unchecked") Supplier<Boolean> pref = (Supplier<Boolean>) row[1];
            boolean before = pref.get();
            tap(s, (Integer) row[0]);
            // Every tap must invert the value read just before it, so the starting defaults do not
            // matter. The resource entry name labels any failure with the row that did not flip.
            assertEquals(s.getResources().getResourceEntryName((Integer) row[0]), !before, pref.get());
        }
        assertEquals(View.VISIBLE, s.findViewById(R.id.notif_sync_frequency).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.optimize_messages).getVisibility());
    }

    @Test
    public void peekRowAsksForRestart() {
        SettingsActivity s = open();
        // The peek switch flips like the other switches, and in addition it sets the restart flag
        // and shows the restart snackbar.
        boolean before = UserPrefs.getIsPeekEnabled(s);
        tap(s, R.id.peek);
        assertEquals(!before, UserPrefs.getIsPeekEnabled(s));
        assertTrue(UserPrefs.getShouldRestart(s));
        assertTrue(restartSnackbarShown(s));
    }

    @Test
    public void shortcutRowsEnableTheirLauncher() {
        SettingsActivity s = open();
        PackageManager pm = s.getPackageManager();
        // Each shortcut row toggles its launcher component: the first tap enables it and a second
        // tap disables it again.
        tap(s, R.id.enable_notifs_shortcut);
        tap(s, R.id.enable_messages_shortcut);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(s, NotifsLauncher.class)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(s, MessageLauncher.class)));
        tap(s, R.id.enable_notifs_shortcut);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(new ComponentName(s, NotifsLauncher.class)));
    }

    @Test
    public void openLinksWithSavesThePickedOption() {
        SettingsActivity s = open();
        tap(s, R.id.open_links_with);
        // Dialog item 1 is saved as the value 1 and shown as External browser in the row label.
        choose(1);
        assertEquals(1, UserPrefs.getOpenLinksWith(s));
        assertEquals("External browser", label(s, R.id.open_links_with_text));
    }

    @Test
    public void languageOpensTheSiteLanguagePageAndCloses() {
        SettingsActivity s = open();
        tap(s, R.id.language);
        choose(2); // "de" in supported_languages
        assertEquals("de", UserPrefs.getAppLanguage(s));
        assertTrue(UserPrefs.getShouldRestart(s));
        // Choosing a language also opens the site's language page in a full-screen peek and closes
        // settings.
        Intent peek = shadowOf(s).getNextStartedActivity();
        assertEquals(PeekActivity.class.getName(), peek.getComponent().getClassName());
        assertEquals("https://m.facebook.com/language.php", peek.getStringExtra("url"));
        assertTrue(peek.getBooleanExtra("fullscreen", false));
        assertTrue(s.isFinishing());
    }

    @Test
    public void widgetRowOpensTheWidgetStorePageWhenNotInstalled() {
        SettingsActivity s = open();
        tap(s, R.id.widget_settings);
        // No widget package is installed under Robolectric, so the row falls back to the store
        // page's https link.
        assertEquals("https://play.google.com/store/apps/details?id=com.gartevia.studios.swipewidgetforfacebook",
                shadowOf(s).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationSoundPickerResultIsSaved() {
        SettingsActivity s = open();
        tap(s, R.id.notif_sound);
        // The row starts the system ringtone picker for a result, limited to notification sounds.
        ShadowActivity.IntentForResult picker = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));

        // Hands the picker's result back to the activity as if the user had chosen that sound. The
        // preference stores the URI as a string.
        shadowOf(s).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, android.net.Uri.parse("content://media/internal/audio/media/7")));
        assertEquals("content://media/internal/audio/media/7", UserPrefs.getNotifSound(s));
    }

    @Test
    public void syncFrequencySavesMilliseconds() {
        SettingsActivity s = open();
        tap(s, R.id.notif_sync_frequency);
        choose(0);
        // Choice 0 is five minutes, stored as 5 * 60 * 1000 = 300000 ms, while the label shows the
        // value in minutes.
        assertEquals(5 * 60 * 1000, UserPrefs.getNotifSyncFrequency(s));
        assertEquals(s.getString(R.string.settings_notif_frequency_prefix) + " 5 minutes", label(s, R.id.notif_sync_frequency_text));
    }

    @Test
    public void proRowsOnlyPromptForTheProVersion() {
        SettingsActivity s = open();
        // Each pro-only row shows the support prompt instead of acting. The prompt is dismissed so
        // that the next row's prompt becomes the latest dialog.
        for (int row : new int[] {R.id.quiet_hours, R.id.notif_filters, R.id.material_injection, R.id.hide_sponsored, R.id.support_development}) {
            tap(s, row);
            assertTrue(proPromptShown(s));
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertFalse(s.findViewById(R.id.switch_quiet_hours).isEnabled());

        // Choosing the pro-only entries in the three theme lists (items 2, 3 and 6) also brings up
        // the prompt, and the saved values remain 0, 0 and 1.
        tap(s, R.id.look_feel);
        choose(2);
        assertTrue(proPromptShown(s));
        tap(s, R.id.app_theme);
        choose(3);
        assertTrue(proPromptShown(s));
        tap(s, R.id.night_theme);
        choose(6);
        assertTrue(proPromptShown(s));
        assertEquals(0, UserPrefs.getLookFeel(s));
        assertEquals(0, UserPrefs.getAppTheme(s));
        assertEquals(1, UserPrefs.getNightTheme(s));

        // Confirming the last prompt opens the market page of the pro package.
        confirm();
        assertEquals("market://details?id=com.gartevia.studios.swipeforfacebookpro", shadowOf(s).getNextStartedActivity().getDataString());
    }

    @Test
    public void lookAndFeelSavesAndAsksForRestart() {
        SettingsActivity s = open();
        tap(s, R.id.look_feel);
        choose(1);
        assertEquals(1, UserPrefs.getLookFeel(s));
        assertTrue(UserPrefs.getShouldRestart(s));
        assertTrue(restartSnackbarShown(s));
    }

    @Test
    public void appThemeSavesAFreeTheme() {
        SettingsActivity s = open();
        tap(s, R.id.app_theme);
        // Item 2 is a free theme, so it is saved without any prompt.
        choose(2);
        assertEquals(2, UserPrefs.getAppTheme(s));
    }

    @Test
    public void nightThemeSavesThemeSwitchAndHours() {
        SettingsActivity s = open();
        tap(s, R.id.night_theme);
        choose(2);
        assertEquals(2, UserPrefs.getNightTheme(s));

        // Switching night theme on saves the flag and reveals the hours row.
        tap(s, R.id.switch_night_theme);
        assertTrue(UserPrefs.getIsNightThemeEnabled(s));
        assertEquals(View.VISIBLE, s.findViewById(R.id.night_theme_hours).getVisibility());

        // The hours row opens the start picker, and confirming it opens the end picker. Times are
        // stored as four-digit HHmm strings with zero padding, so 5:45 becomes 0545.
        tap(s, R.id.night_theme_hours);
        setTimeAndConfirm(23, 15);   // "Night Start Time"
        setTimeAndConfirm(5, 45);    // "Night End Time" opens right after
        assertEquals("2315", UserPrefs.getNightThemeHoursStart(s));
        assertEquals("0545", UserPrefs.getNightThemeHoursEnd(s));
        // The label only has to contain the hours text UserPrefs builds, not match it exactly.
        assertTrue(label(s, R.id.night_theme_hours_text).contains(UserPrefs.getNightThemeHoursText(s)));
    }

    private static void setTimeAndConfirm(int hour, int minute) {
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = find(d.getWindow().getDecorView(), TimePicker.class);
        // setHour and setMinute exist from API 23 onward, so this needs Robolectric running at
        // that level or higher.
        picker.setHour(hour);
        picker.setMinute(minute);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first view of the requested type in depth-first order, or null when no view of
     * that type exists.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void messagingClientSavesAndLabels() {
        SettingsActivity s = open();
        tap(s, R.id.messaging_client);
        // Choice 6 is saved as 6, requests a restart, and its label starts with the client's name.
        choose(6);
        assertEquals(6, UserPrefs.getMessagingClient(s));
        assertTrue(UserPrefs.getShouldRestart(s));
        assertTrue(label(s, R.id.messaging_client_text).startsWith("Messenger Lite"));
    }

    @Test
    public void clearCacheSetsTheFlag() {
        SettingsActivity s = open();
        // Clearing the cache only sets a flag once the dialog is confirmed.
        tap(s, R.id.clear_cache);
        confirm();
        assertTrue(UserPrefs.getIsClearCacheTrue(s));
    }

    @Test
    public void logOutClearsCookiesAndTurnsNotificationsOff() {
        // A session cookie and both notification switches are set first, so the test can see
        // log-out undo each of them.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=42");
        UserPrefs.saveIsNotifsEnabled(app, true);
        UserPrefs.saveIsMessagesEnabled(app, true);
        SettingsActivity s = open();
        tap(s, R.id.log_out);
        confirm();
        // A null cookie for the site means log-out removed every cookie for it.
        assertEquals(null, CookieManager.getInstance().getCookie("https://m.facebook.com"));
        assertFalse(UserPrefs.getIsNotifsEnabled(s));
        assertFalse(UserPrefs.getIsMessagesEnabled(s));
        assertTrue(UserPrefs.getShouldRestart(s));
        assertTrue(UserPrefs.getIsClearCacheTrue(s));
        assertEquals(s.getString(R.string.settings_log_out_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fontSizeSavesPercent() {
        SettingsActivity s = open();
        tap(s, R.id.font_size);
        // Choice 7 maps to 150 percent, shown with a percent sign, and needs a restart to take
        // effect.
        choose(7);
        assertEquals(150, UserPrefs.getFontSize(s));
        assertEquals("150%", label(s, R.id.font_size_text));
        assertTrue(restartSnackbarShown(s));
    }

    @Test
    public void powerSavingHidesTabRowsAndRelaunchesOnLeaving() {
        SettingsActivity s = open();
        // Power saving hides the tab rows, since load-all-tabs and swipe-tabs do not apply while
        // it is on.
        tap(s, R.id.power_saving_mode);
        assertTrue(UserPrefs.getIsPowerSavingModerEnabled(s));
        assertEquals(View.GONE, s.findViewById(R.id.load_all_tabs).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.swipe_tabs).getVisibility());
        // Leaving with back after turning power saving on sets the relaunch flag and finishes
        // settings.
        s.onBackPressed();
        assertTrue(UserPrefs.getShouldRelaunch(s));
        assertTrue(s.isFinishing());
    }

    @Test
    public void infoRowsAndMailMenu() {
        SettingsActivity s = open();
        tap(s, R.id.about);
        // The about dialog is recognised by finding the app-name text somewhere in its views.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Swipe for Facebook"));
        tap(s, R.id.rate);
        // The rate row links to the market page for this app's own package name.
        assertEquals("market://details?id=" + s.getPackageName(), shadowOf(s).getNextStartedActivity().getDataString());

        shadowOf(s).clickMenuItem(R.id.action_bug);
        // The bug menu starts a chooser that wraps a mail intent with a fixed subject and a
        // non-empty body.
        Intent mail = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Swipe for Facebook - Bug Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
    }
}
