/*
 * Checks the power-saving screen from launch to exit, reading results from the Robolectric shadow
 * of the single web view and from the toolbar title. Every test starts through startLite, which
 * saves the preferences, runs MainLauncher and builds LiteActivity from the intent the launcher
 * forwarded. Tests then select tabs, press back or click menu items. Preferences that change how
 * the screen is built are saved before startLite runs, so they are already stored when the
 * launcher and LiteActivity read them.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Power-saving mode: the launcher opens LiteActivity, one NestedWebView for all four tabs. */
@RunWith(RobolectricTestRunner.class)
public class LiteActivityTest {

    /**
     * The chronological feed page. It is expected as the first load and as the page the second
     * back press returns to.
     */
    private static final String FEED = "https://m.facebook.com/home.php?sk=h_chr";

    /** Turns power-saving on and starts the program from MainLauncher, following it into LiteActivity. */
    public static ActivityController<LiteActivity> startLite() {
        Context app = RuntimeEnvironment.getApplication();
        // Both switches are saved before the launcher is built. With power saving on, the launcher
        // is expected to forward to LiteActivity, which the next assertion checks.
        UserPrefs.saveIsPowerSavingModeEnabled(app, true);
        UserPrefs.saveIsSplashScreenEnabled(app, false); // straight to the main screen, as with Settings' switch off
        MainLauncher launcher = Robolectric.buildActivity(MainLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent forwarded = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LiteActivity.class.getName(), forwarded.getComponent().getClassName());
        // setup() runs create, start and resume, and visible() attaches the window so views are
        // laid out before the scroll and toolbar tests use them.
        ActivityController<LiteActivity> lite = Robolectric.buildActivity(LiteActivity.class, forwarded).setup().visible();
        // Drains tasks posted to the main thread, so the first page load and the toolbar title are
        // done before any test reads them.
        ShadowLooper.idleMainLooper();
        return lite;
    }

    private static String loaded(LiteActivity lite) {
        // The shadow records javascript: URLs passed to loadUrl as well, so tab taps can be
        // compared as plain strings.
        return shadowOf(lite.webView).getLastLoadedUrl();
    }

    private static CharSequence title(LiteActivity lite) {
        return ((Toolbar) lite.findViewById(R.id.toolbar)).getTitle();
    }

    @Test
    public void launcherOpensLiteOnChronologicalFeed() {
        LiteActivity lite = startLite().get();

        assertEquals(FEED, loaded(lite));
        assertEquals(lite.getString(R.string.main_title_feed), title(lite));
        assertTrue(shadowOf(lite.webView).getWebViewClient() instanceof MainWebViewClient);
    }

    @Test
    public void tappingTabClicksItsJewelWithUrlFallback() {
        LiteActivity lite = startLite().get();

        // Tab index 1 is the friends tab, as the title assertion that follows shows.
        lite.tabLayout.getTabAt(1).select();

        assertEquals(lite.getString(R.string.main_title_friends), title(lite));
        // The expected load is a script that clicks the page's requests jewel link. If that
        // throws, for example because the element is missing, it navigates to the requests page
        // instead.
        assertEquals("javascript:try{document.querySelector('#requests_jewel > a').click();}"
                + "catch(e){window.location.href='https://m.facebook.com/friends/center/requests';}", loaded(lite));
    }

    @Test
    public void reTappingTabScrollsUpWhenScrolledElseReloadsTopFeed() {
        LiteActivity lite = startLite().get();
        // With top feed preferred, a re-tap at the top of the feed tab is expected to load the
        // top-stories variant of the home page.
        UserPrefs.saveIsTopFeedPreferred(lite, true);

        // Re-selecting the current tab while scrolled down is expected to scroll back to 0 without
        // loading anything new. The 600 ms idle lets the scroll run to its end.
        lite.webView.scrollTo(0, 500);
        lite.tabLayout.getTabAt(0).select();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(0, lite.webView.getScrollY());
        assertEquals(FEED, loaded(lite));

        // Now at scroll 0, the same re-tap loads the top feed instead.
        lite.tabLayout.getTabAt(0).select();
        assertEquals("https://m.facebook.com/home.php?sk=h_nor", loaded(lite));
    }

    @Test
    public void backGoesToTabStartPageThenFeedThenCloses() {
        LiteActivity lite = startLite().get();
        lite.tabLayout.getTabAt(2).select();

        // The first back press returns to the current tab's start page and keeps the tab. The
        // second goes to the feed on tab 0, and only the third finishes the activity.
        lite.onBackPressed();
        assertEquals("https://m.facebook.com/notifications.php", loaded(lite));
        assertEquals(2, lite.tabLayout.getSelectedTabPosition());

        lite.onBackPressed();
        assertEquals(FEED, loaded(lite));
        assertEquals(0, lite.tabLayout.getSelectedTabPosition());
        assertFalse(lite.isFinishing());

        lite.onBackPressed();
        assertTrue(lite.isFinishing());
    }

    @Test
    public void refreshLoadsTabPageForSoftLinkElseReloads() {
        LiteActivity lite = startLite().get();
        lite.tabLayout.getTabAt(2).select();
        // The pushed URL carries a soft link to notifications, so the first refresh loads that
        // tab's page. The second refresh is expected to be a plain reload, counted once by the
        // shadow.
        shadowOf(lite.webView).pushEntryToHistory("https://m.facebook.com/home.php?soft=notifications");

        shadowOf(lite).clickMenuItem(R.id.action_refresh);
        assertEquals("https://m.facebook.com/notifications.php", loaded(lite));

        shadowOf(lite).clickMenuItem(R.id.action_refresh);
        assertEquals(1, shadowOf(lite.webView).getReloadInvocations());
    }

    @Test
    public void collapsingToolbarScrollsAwayAndMovesFab() {
        // Saved before startLite, so the setting is already stored when the toolbar's scroll flags
        // are set up.
        UserPrefs.saveIsCollapseToolbarEnabled(RuntimeEnvironment.getApplication(), true);
        LiteActivity lite = startLite().get();
        AppBarLayout appBar = lite.findViewById(R.id.appbar);

        assertEquals(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP,
                ((AppBarLayout.LayoutParams) lite.findViewById(R.id.toolbar).getLayoutParams()).getScrollFlags());
        // Collapses without animation, then idles so that offset listeners run.
        appBar.setExpanded(false, false);
        ShadowLooper.idleMainLooper();
        assertTrue(appBar.getTotalScrollRange() > 0);
        // The menu is expected to move down by twice the collapsed range, within half a pixel. For
        // example, a range of 56 px gives a translation of 112 px.
        assertEquals(2f * appBar.getTotalScrollRange(), lite.floatingActionMenu.getTranslationY(), 0.5f);
    }

    @Test
    public void clearCacheRequestClearsLiteWebViewOnResume() {
        // Requests a one-off cache clear on resume. Afterwards the preference must be back to
        // false, so the next resume does not clear again.
        UserPrefs.saveIsClearCacheTrue(RuntimeEnvironment.getApplication(), true);
        LiteActivity lite = startLite().get();

        assertTrue(shadowOf(lite.webView).didClearCacheIncludeDiskFiles());
        assertTrue(shadowOf(lite.webView).wasClearFormDataCalled());
        assertEquals(lite.getString(R.string.toast_cache_cleared), ShadowToast.getTextOfLatestToast());
        assertFalse(UserPrefs.getIsClearCacheTrue(lite));
    }
}
