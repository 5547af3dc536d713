/*
 * Drives the app's launcher shortcut activities under Robolectric and checks where each one sends
 * the user. Each test writes a preference through UserPrefs on the shared application context,
 * builds a shortcut activity with launchShortcut, and inspects the intent it starts. Two tests
 * then pass that intent into MainScreens to follow the chain one step further. The last two tests
 * check the package manager's launcher entries and MainActivity's relaunch on resume after
 * settings change.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutLaunchersTest {

    /**
     * Robolectric gives each test a fresh application, so preferences written here do not carry
     * over between tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs the shortcut through create, start and resume and requires that it finished itself
     * rather than stay on screen. It then pops the one intent it started, which removes that
     * intent from Robolectric's queue, so a later call sees only its own launch.
     */
    private static Intent launchShortcut(Class<? extends Activity> shortcut) {
        Activity launcher = Robolectric.buildActivity(shortcut).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void messagesShortcutOpensTheChosenWebClientInTheApp() {
        // Index i is the messaging client value saved in the preferences; the repeated first entry
        // means values 0 and 1 both lead to the same address.
        String[] urls = {"https://m.facebook.com/messages", "https://m.facebook.com/messages", "https://touch.facebook.com/messages",
                "https://mbasic.facebook.com/messages", "https://www.messenger.com/"};
        // Declared outside the loop so the intent from the last pass, client value 4, can be
        // followed below.
        Intent started = null;
        for (int client = 0; client < urls.length; client++) {
            UserPrefs.saveMessagingClient(context, client);
            started = launchShortcut(MessageLauncher.class);
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(urls[client], started.getStringExtra("start"));
        }

        // Following the value-4 intent through MainActivity must end in WebViewActivity, with the
        // start extra arriving unchanged as its url extra.
        Intent web = MainScreens.nextStarted(MainScreens.start(started).get());
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.messenger.com/", web.getStringExtra("url"));
    }

    @Test
    public void messagesShortcutStartsTheChosenAppOrItsStorePage() {
        // Values 5 to 7 pick an app by package, as apps[client - 5]. With neither that app nor a
        // store app on the device, the shortcut falls back to the store's web page for the
        // package; for example, value 6 gives apps[1].
        String[] apps = {"com.facebook.orca", "com.facebook.mlite", "com.disa"};
        for (int client = 5; client <= 7; client++) {
            UserPrefs.saveMessagingClient(context, client);
            assertEquals("https://play.google.com/store/apps/details?id=" + apps[client - 5], launchShortcut(MessageLauncher.class).getDataString());
        }
        // With a store app, the listing opens there
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        // The filter only has to match VIEW with the market scheme. Value 7 is still saved from
        // the loop's last pass, so the market link names apps[2].
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, market);
        assertEquals("market://details?id=com.disa", launchShortcut(MessageLauncher.class).getDataString());

        // Registering a launcher activity for the first package makes it count as installed, so
        // value 5 now starts that activity by component instead of any store page.
        ComponentName messenger = new ComponentName("com.facebook.orca", "com.facebook.orca.auth.StartScreenActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(messenger, filter);
        UserPrefs.saveMessagingClient(context, 5);
        assertEquals(messenger, launchShortcut(MessageLauncher.class).getComponent());
    }

    @Test
    public void notificationsShortcutOpensTheNotificationsPageInPeek() {
        // The notifications shortcut reads no preference. Its intent, followed through
        // MainActivity, must reach PeekActivity in fullscreen.
        Intent peek = MainScreens.nextStarted(MainScreens.start(launchShortcut(NotifsLauncher.class)).get());

        assertEquals(PeekActivity.class.getName(), peek.getComponent().getClassName());
        assertEquals("https://m.facebook.com/notifications.php", peek.getStringExtra("url"));
        assertTrue(peek.getBooleanExtra("fullscreen", false));
    }

    @Test
    public void shortcutsAreLauncherEntriesOnlyOnceEnabled() {
        PackageManager pm = context.getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Before any change only one activity of this package answers MAIN with LAUNCHER, so both
        // shortcut launchers must ship disabled.
        assertEquals(1, pm.queryIntentActivities(home, 0).size());

        // DONT_KILL_APP keeps the process running. Enabling both components adds them to the same
        // query, giving 1 + 2 = 3 entries.
        pm.setComponentEnabledSetting(new ComponentName(context, MessageLauncher.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, NotifsLauncher.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        List<String> entries = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(home, 0)) {
            entries.add(info.activityInfo.name);
        }
        assertEquals(3, entries.size());
        assertTrue(entries.contains(MessageLauncher.class.getName()));
        assertTrue(entries.contains(NotifsLauncher.class.getName()));
    }

    @Test
    public void settingsChangeRelaunchesTheScreenForTheMode() {
        // Pausing first matters: the preferences are written while MainActivity is in the
        // background, so they are read in the following resume.
        ActivityController<MainActivity> controller = MainScreens.launch();
        MainActivity main = controller.get();
        controller.pause();
        assertFalse(main.isVisible);

        // The test sets both preferences: power-saving mode decides that LiteActivity is the
        // target, and the relaunch flag asks for the restart.
        UserPrefs.saveIsPowerSavingModeEnabled(context, true);
        UserPrefs.setShouldRelaunch(context, true);
        controller.resume();

        // On resume MainActivity must finish, start LiteActivity and clear the flag, so a later
        // resume does not relaunch again.
        assertTrue(main.isFinishing());
        assertEquals(LiteActivity.class.getName(), MainScreens.nextStarted(main).getComponent().getClassName());
        assertFalse(UserPrefs.getShouldRelaunch(context));
    }
}
