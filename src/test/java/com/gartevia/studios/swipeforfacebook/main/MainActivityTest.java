/*
 * Drives MainActivity under Robolectric: each test builds the activity from an explicit intent,
 * runs it through setup, drains the main looper, and then reads the toolbar title, the tab
 * WebViews, the overlay holder and what the shadows recorded (last loaded URLs, started
 * activities, injected scripts). MainActivity keeps static state (lastUrl, clearHistory,
 * intentUrlToLoad and the overlay webView) that outlives one activity instance. The @Before reset
 * must therefore run before every test. Tab WebViews are reached through the fragment manager by
 * each WebViewFragment's position field. The overlay is always read through the static
 * MainActivity.webView.
 */
package com.gartevia.studios.swipeforfacebook.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartevia.studios.swipeforfacebook.R;
import com.gartevia.studios.swipeforfacebook.utils.UserPrefs;
import com.gartevia.studios.swipeforfacebook.webviewhelpers.JavaScriptInterfaces;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Version O's main screen, started by explicit intent as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Statics live as long as the class, so without this reset a value left by an earlier test in
     * the same JVM could steer the next start; intentUrlToLoad is written through reflection
     * instead of being assigned directly.
     */
    @Before
    public void resetStatics() {
        MainActivity.lastUrl = null;
        MainActivity.clearHistory = false;
        ReflectionHelpers.setStaticField(MainActivity.class, "intentUrlToLoad", 0);
    }

    private ActivityController<MainActivity> start(Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the activity visible. Idling
        // the main looper then runs whatever those callbacks posted, so the assertions see its
        // effects.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private Intent intent() {
        return new Intent(context, MainActivity.class);
    }

    private WebView tabWebView(MainActivity main, int position) {
        // Every fragment is cast to WebViewFragment, so a fragment of any other type in the
        // manager throws ClassCastException. When no position matches, the method returns null and
        // the caller's shadowOf fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (((WebViewFragment) f).position == position) return ((WebViewFragment) f).webView;
        }
        return null;
    }

    private String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void startsOnNewsFeedWithFourTabs() {
        MainActivity main = start(intent()).get();
        assertEquals("News Feed", title(main));
        assertEquals(4, ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabCount());
        // Tabs 0 and 2 are checked by the URL each loaded while being created. A GONE holder means
        // no overlay was opened on a plain start.
        assertEquals("https://m.facebook.com/home.php", shadowOf(tabWebView(main, 0)).getLastLoadedUrl());
        assertEquals("https://m.facebook.com/notifications", shadowOf(tabWebView(main, 2)).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.webViewHolder).getVisibility());
    }

    @Test
    public void messagesNotificationOpensMessagesOverlay() {
        // A "start" extra naming a single message thread opens the Messages overlay on the
        // messages index ending in "#", not on the thread URL itself, and makes the holder
        // visible.
        MainActivity main = start(intent().putExtra("start", "https://m.facebook.com/messages/read/?tid=1")).get();
        assertEquals("Messages", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.webViewHolder).getVisibility());
        assertEquals("https://m.facebook.com/messages/#", shadowOf(MainActivity.webView).getLastLoadedUrl());
    }

    @Test
    public void overlayRoutesComposerAndBack() {
        MainActivity main = start(intent()).get();
        // Search opens in the overlay. A back press closes it and restores the tab title. The text
        // FAB then reopens the overlay as the status composer, whose URL is only checked for
        // "view_overview".
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals("Search", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.webViewHolder).getVisibility());
        assertEquals("https://m.facebook.com/search/#", shadowOf(MainActivity.webView).getLastLoadedUrl());

        main.onBackPressed();
        assertEquals("News Feed", title(main));
        assertEquals(View.GONE, main.findViewById(R.id.webViewHolder).getVisibility());

        main.findViewById(R.id.textFAB).performClick();
        assertEquals("Update Status", title(main));
        assertTrue(shadowOf(MainActivity.webView).getLastLoadedUrl().contains("view_overview"));
    }

    @Test
    public void toolbarOverflowOpensItsPagesAndSettings() {
        MainActivity main = start(intent()).get();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Overflow items are fired through the toolbar's menu rather than the activity's options
        // menu. "On This Day" loads in the overlay, while settings starts SettingsActivity, read
        // back as the next started activity.
        menu.performIdentifierAction(R.id.action_this_day, 0);
        assertEquals("On This Day", title(main));
        assertEquals("https://m.facebook.com/onthisday/#", shadowOf(MainActivity.webView).getLastLoadedUrl());

        menu.performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badgeRisesOnlyAndReselectHidesIt() {
        MainActivity main = start(intent()).get();
        // The tab page's JavaScript bridge is fetched by its registered name "INTERFACE". The
        // badge is taken as the second child of the tab2 view's parent.
        JavaScriptInterfaces js = (JavaScriptInterfaces) shadowOf(tabWebView(main, 0)).getJavascriptInterface("INTERFACE");
        BadgeView badge = (BadgeView) ((ViewGroup) main.findViewById(R.id.tab2).getParent()).getChildAt(1);

        // A count of "0" leaves the badge hidden. Sending "5" and then "2" leaves it showing "5",
        // so a lower count never replaces a higher one on display. Counts arrive through posted
        // work, hence the idle before each check.
        js.processNotifCount("0");
        ShadowLooper.idleMainLooper();
        assertFalse(badge.isShown());
        js.processNotifCount("5");
        js.processNotifCount("2");
        ShadowLooper.idleMainLooper();
        assertTrue(badge.isShown());
        assertEquals("5", badge.getText().toString());

        TabLayout tabs = (TabLayout) main.findViewById(R.id.sliding_tabs);
        // The second select of the same tab is a reselect, and only after it is the badge hidden.
        tabs.getTabAt(2).select();
        tabs.getTabAt(2).select();
        assertFalse(badge.isShown());
    }

    @Test
    public void resumeAfterFiveMinutesReloadsNotificationsTab() {
        ActivityController<MainActivity> controller = start(intent());
        MainActivity main = controller.get();
        // Both tabs navigate away, then timeLastOpened is backdated by 600000 ms (ten minutes)
        // between pause and resume. That is past the five minutes in the test's name, so resume
        // reloads tab 2 to notifications while tab 3 keeps groups/3.
        tabWebView(main, 2).loadUrl("https://m.facebook.com/story.php?id=2");
        tabWebView(main, 3).loadUrl("https://m.facebook.com/groups/3");
        controller.pause();
        UserPrefs.getUserPreferences(main).edit().putLong("timeLastOpened", System.currentTimeMillis() - 600000).apply();
        controller.resume();
        assertEquals("https://m.facebook.com/notifications", shadowOf(tabWebView(main, 2)).getLastLoadedUrl());
        assertEquals("https://m.facebook.com/groups/3", shadowOf(tabWebView(main, 3)).getLastLoadedUrl());
    }

    @Test
    public void tabsReopenTheLastVisitedPageWhenRetained() {
        // With retain switched on, pausing stores tab 1's current URL through UserPrefs. A fresh
        // activity then loads that URL in tab 1 instead of the tab's default.
        UserPrefs.saveRetainLastVisitedPages(context, true);
        ActivityController<MainActivity> controller = start(intent());
        tabWebView(controller.get(), 1).loadUrl("https://m.facebook.com/friends/center/suggestions");
        controller.pause();
        assertEquals("https://m.facebook.com/friends/center/suggestions", UserPrefs.getLastVisitedFriends(context));

        MainActivity again = start(intent()).get();
        assertEquals("https://m.facebook.com/friends/center/suggestions", shadowOf(tabWebView(again, 1)).getLastLoadedUrl());
    }

    @Test
    public void onlyFacebookHostsStayInTheWebView() {
        MainActivity main = start(intent()).get();
        WebView view = MainActivity.webView;
        // Returning false keeps m.facebook.com in the WebView. An http facebook.com subdomain is
        // overridden and reloaded in the same view as https. A host that merely begins with
        // m.facebook.com but ends in another domain is overridden and sent to an outside activity
        // with the URL as its data.
        WebViewClient client = shadowOf(view).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(view, "https://m.facebook.com/home.php"));
        assertTrue(client.shouldOverrideUrlLoading(view, "http://h.facebook.com/x"));
        assertEquals("https://h.facebook.com/x", shadowOf(view).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, "https://m.facebook.com.example.org/page"));
        assertEquals("https://m.facebook.com.example.org/page", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void ownPageSkipsItsBadgeCount() {
        start(intent());
        final List<String> scripts = new ArrayList<>();
        // This WebView records loadUrl calls instead of loading them, so each script the client
        // injects when a page finishes can be counted.
        WebView page = new WebView(context) {
            @Override
            public void loadUrl(String url) {
                scripts.add(url);
            }
        };
        WebViewClient client = shadowOf(MainActivity.webView).getWebViewClient();
        client.onPageFinished(page, "https://m.facebook.com/messages/#");
        client.onPageFinished(page, "https://m.facebook.com/friends/center/requests");
        // Two finished pages inject the feed count script twice, but the messages and friends
        // scripts once each. The messages page skips its own messages count, and the friend
        // requests page skips its friends count.
        assertEquals(1, countContaining(scripts, "processMessagesCount"));
        assertEquals(1, countContaining(scripts, "processFriendsCount"));
        assertEquals(2, countContaining(scripts, "processFeedCount"));
    }

    /**
     * Matches are plain substrings, so one script that names two counters is counted for both.
     */
    private static int countContaining(List<String> scripts, String part) {
        int n = 0;
        for (String script : scripts) if (script.contains(part)) n++;
        return n;
    }

    @Test
    public void fileChooserHandsThePickedImageToThePage() {
        // Read permission on storage is granted before start. onShowFileChooser must return true
        // and start a chooser for a result; the null argument is the FileChooserParams.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = start(intent()).get();
        final List<Uri> picked = new ArrayList<>();
        assertTrue(shadowOf(MainActivity.webView).getWebChromeClient().onShowFileChooser(MainActivity.webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] uris) {
                picked.addAll(Arrays.asList(uris));
            }
        }, null));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // Delivering RESULT_OK with request code 1 and a content URI as data hands exactly that
        // one URI to the page's callback.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertEquals(Arrays.asList(Uri.parse("content://media/external/images/1")), picked);
    }
}
