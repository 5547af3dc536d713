/*
 * Robolectric tests that start MainActivity from explicit intents and check where it ends up: the
 * login gate, the default tabs, shared and viewed links, notification extras, the settings menu,
 * the friends badge and the file chooser. Before each test, loggedInOnTheSite resets
 * MainActivity's static state and stores a c_user cookie, which the shown AccessToken stub treats
 * as a session. start runs the full setup and drains the main looper before anything is asserted.
 * tabWebView and title then read the result back from the pager's tab fragments and from the
 * toolbar.
 */
package com.gartevia.studios.swipeforfacebookpro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.gartevia.studios.swipeforfacebookfree.main.MainLauncher;
import com.gartevia.studios.swipeforfacebookpro.R;
import com.gartevia.studios.swipeforfacebookpro.webviewhelpers.JavaScriptInterfaces;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Version P's main screen, started by explicit intent as Android starts it, behind its login gate. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loggedInOnTheSite() {
        // These static fields outlive one activity, so each test sets them back; otherwise a URL,
        // history flag or start tab left by an earlier test could steer this one's startup.
        MainActivity.lastUrl = null;
        MainActivity.clearHistory = false;
        ReflectionHelpers.setStaticField(MainActivity.class, "tabStartPosition", 0);
        // Without this cookie the activity goes to the launcher instead, as
        // loggedOutUserIsSentToTheLauncher shows by removing it.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=1");
    }

    private MainActivity start(Intent intent) {
        // setup runs create, start, postCreate and resume and makes the activity visible; draining
        // the looper then runs what those steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private Intent intent() {
        return new Intent(context, MainActivity.class);
    }

    private WebView tabWebView(MainActivity main, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The
        // fragment for that position must already exist, else findFragmentByTag gives null and
        // getView throws; the result is null when no direct child is a WebView.
        ViewGroup tab = (ViewGroup) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
        for (int i = 0; i < tab.getChildCount(); i++) {
            if (tab.getChildAt(i) instanceof WebView) return (WebView) tab.getChildAt(i);
        }
        return null;
    }

    private String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void loggedOutUserIsSentToTheLauncher() {
        CookieManager.getInstance().removeAllCookies(null);
        // Only create is run, as the activity is expected to finish inside onCreate.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent()).create().get();
        assertTrue(main.isFinishing());
        assertEquals(MainLauncher.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Please log in to use Swipe", ShadowToast.getTextOfLatestToast());
        // The pager exists but has no adapter, so the gate is expected to act after the layout is
        // set and before the tabs are built.
        assertNull(((ViewPager) main.findViewById(R.id.pager)).getAdapter());
    }

    @Test
    public void startsOnNewsFeedWithFourTabs() {
        MainActivity main = start(intent());
        assertEquals("News Feed", title(main));
        assertEquals(4, ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabCount());
        assertEquals("https://m.facebook.com/home.php", shadowOf(tabWebView(main, 0)).getLastLoadedUrl());
        assertEquals("https://m.facebook.com/bookmarks", shadowOf(tabWebView(main, 3)).getLastLoadedUrl());
    }

    @Test
    public void sharedLinkOpensTheSharerAndOtherTextIsRefused() {
        MainActivity main = start(intent().setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.org/a"));
        assertEquals("Share Now", title(main));
        assertEquals("https://m.facebook.com/sharer.php?u=https%3A%2F%2Fexample.org%2Fa", shadowOf(MainActivity.webView).getLastLoadedUrl());

        start(intent().setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
        assertEquals("Sorry, Facebook only supports sharing links", ShadowToast.getTextOfLatestToast());
        // Clears the toast from the "hello" start, so the next check proves a fresh toast for a
        // send with no EXTRA_TEXT at all.
        ShadowToast.reset();
        start(intent().setAction(Intent.ACTION_SEND).setType("text/plain"));
        assertEquals("Sorry, Facebook only supports sharing links", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewedFacebookLinkOpensInTheFirstTab() {
        MainActivity main = start(intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://m.facebook.com/groups/123")));
        assertEquals("https://m.facebook.com/groups/123", shadowOf(tabWebView(main, 0)).getLastLoadedUrl());
        // Unlike shares and messages, a viewed link loads in tab 0 and webViewHolder stays GONE.
        assertEquals(View.GONE, main.findViewById(R.id.webViewHolder).getVisibility());
    }

    @Test
    public void messageNotificationOpensTheThread() {
        MainActivity main = start(intent().putExtra("start", "https://m.facebook.com/messages/read/?tid=9"));
        assertEquals("Messages", title(main));
        assertEquals("https://m.facebook.com/messages/read/?tid=9", shadowOf(MainActivity.webView).getLastLoadedUrl());
    }

    @Test
    public void notificationsOpenOnTheNotificationsTab() {
        // A "start" URL that is not a message thread loads in tab 2 under the title Notifications.
        MainActivity main = start(intent().putExtra("start", "https://m.facebook.com/story.php?id=1"));
        assertEquals("Notifications", title(main));
        assertEquals("https://m.facebook.com/story.php?id=1", shadowOf(tabWebView(main, 2)).getLastLoadedUrl());

        // The first start may have moved the saved start tab; resetting it means the selected-tab
        // check below comes from the action, not from leftover state.
        ReflectionHelpers.setStaticField(MainActivity.class, "tabStartPosition", 0);
        main = start(intent().setAction("ALL_NOTIFICATIONS_ACTION").putExtra("start", "https://m.facebook.com/notifications"));
        assertEquals(2, ((TabLayout) main.findViewById(R.id.sliding_tabs)).getSelectedTabPosition());
        assertEquals("https://m.facebook.com/notifications", shadowOf(tabWebView(main, 2)).getLastLoadedUrl());
    }

    @Test
    public void toolbarOverflowOpensSettings() {
        MainActivity main = start(intent());
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badgeRisesOnlyAndReselectHidesIt() {
        MainActivity main = start(intent());
        // ShadowWebView records interfaces by their JavaScript name; calling it directly does what
        // the page script would.
        JavaScriptInterfaces js = (JavaScriptInterfaces) shadowOf(tabWebView(main, 1)).getJavascriptInterface("INTERFACE");
        // BadgeView wraps its target in a FrameLayout and adds itself after it, so the badge is
        // child 1 of tab1's parent.
        BadgeView badge = (BadgeView) ((ViewGroup) main.findViewById(R.id.tab1).getParent()).getChildAt(1);

        // 4 followed by 2 leaves the badge at "4": the count only rises.
        js.processFriendsCount("4");
        js.processFriendsCount("2");
        // Drained so the badge updates handed to the main thread have run before the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("4", badge.getText().toString());

        TabLayout tabs = (TabLayout) main.findViewById(R.id.sliding_tabs);
        // The first select moves from tab 0 to tab 1; the second is a reselect, which hides the
        // badge.
        tabs.getTabAt(1).select();
        tabs.getTabAt(1).select();
        assertFalse(badge.isShown());
    }

    @Test
    public void fileChooserHandsThePickedImageToThePage() {
        // With the storage permission already granted, the chooser can open without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = start(intent());
        final List<Uri> picked = new ArrayList<>();
        // true means the activity kept the callback and will answer it later.
        assertTrue(shadowOf(MainActivity.webView).getWebChromeClient().onShowFileChooser(MainActivity.webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] uris) {
                picked.addAll(Arrays.asList(uris));
            }
        }, null));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // Delivers the pick directly with request code 1; the callback must receive exactly that
        // one URI.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertEquals(Arrays.asList(Uri.parse("content://media/external/images/1")), picked);
    }
}
