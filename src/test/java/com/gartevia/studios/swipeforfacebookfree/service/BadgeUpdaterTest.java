/*
 * Drives the badge path under Robolectric. A screen is paused and then resumed with an old
 * last-opened time, so it starts BadgeUpdater. The test then builds the updater's broadcast from a
 * hand-written page or from null, sends it and idles the main looper so the screen's receiver
 * runs, and finally reads the badge views. resumeWhenRefreshDue must run before updaterStopped,
 * because it empties the stopped-service queue that updaterStopped later scans. The Lite screen's
 * JavaScript bridge is also called directly to show and hide a badge.
 */
package com.gartevia.studios.swipeforfacebookfree.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.gartevia.studios.swipeforfacebookfree.main.LiteActivity;
import com.gartevia.studios.swipeforfacebookfree.main.LiteActivityTest;
import com.gartevia.studios.swipeforfacebookfree.main.MainActivity;
import com.gartevia.studios.swipeforfacebookfree.main.MainLauncher;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.BadgeJavascriptInterfaces;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Badge counts: BadgeUpdater is started on resume when a refresh is due; its "onBadgeUpdate" broadcast
 * (made here from a page the test writes, since the site can't be reached) reaches the screen's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeUpdaterTest {

    /**
     * Three counters and no messages counter: the feed shows 0, requests 3 and notifications the
     * text 9+, which the tests expect to appear as-is.
     */
    private static final String PAGE = "<div id='feed_jewel'><a><span class='_59tg'>0</span></a></div>"
            + "<div id='requests_jewel'><a><span class='_59tg'>3</span></a></div>"
            + "<div id='notifications_jewel'><a><span class='_59tg'>9+</span></a></div>";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Pauses the screen, makes the last opening 16 minutes old and resumes it: a badge refresh is due. */
    private void resumeWhenRefreshDue(ActivityController<?> screen) {
        // Pausing first makes the resume below a fresh one, which is when the class comment says
        // the refresh check runs.
        screen.pause();
        UserPrefs.getUserPreferences(app).edit()
                .putLong("timeLastOpened", System.currentTimeMillis() - 16 * 60 * 1000).commit();
        screen.resume();
        // Fails unless the next queued started service is BadgeUpdater; the loop after it then
        // empties the stopped-service queue, so updaterStopped only sees stops that come later.
        assertEquals(BadgeUpdater.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        while (shadowOf(app).getNextStoppedService() != null) ;
    }

    /** Whether BadgeUpdater was stopped since the last resume. */
    private boolean updaterStopped() {
        // Reading consumes the queue and skips stops of other services, so a second call returns
        // false unless another stop happened in between.
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; )
            if (stopped.getComponent().getClassName().equals(BadgeUpdater.class.getName())) return true;
        return false;
    }

    @Test
    public void fetchedCountsReachLiteTabsAndUpdaterStops() {
        ActivityController<LiteActivity> controller = LiteActivityTest.startLite();
        LiteActivity lite = controller.get();
        resumeWhenRefreshDue(controller);

        // The page has no messages counter, so the intent carries no messagesBadge extra.
        Intent update = BadgeUpdater.getBadgeIntent(Jsoup.parse(PAGE));
        assertEquals(null, update.getStringExtra("messagesBadge"));
        app.sendBroadcast(update);
        ShadowLooper.idleMainLooper();

        // A count of 0 hides the feed badge, while 3 shows the requests badge with its text.
        assertFalse(lite.feedBadge.isShown());
        assertTrue(lite.friendBadge.isShown());
        assertEquals("3", lite.friendBadge.getText().toString());
        assertEquals("9+", lite.notifBadge.getText().toString());
        // Handling the broadcast is expected to stop the updater.
        assertTrue(updaterStopped());
    }

    @Test
    public void mainTabsKeepBadgesOnFailedFetchThenShowFetchedCounts() {
        // MainActivity is built from the activity intent that MainLauncher's setup started.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(Robolectric.buildActivity(MainLauncher.class).setup().get()).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        resumeWhenRefreshDue(controller);

        // A null document is handed over as a failed fetch; the notifications badge, hidden
        // before, stays hidden and the updater still stops.
        app.sendBroadcast(BadgeUpdater.getBadgeIntent(null));
        ShadowLooper.idleMainLooper();

        assertFalse(main.notifBadge.isShown());
        assertTrue(updaterStopped());

        // A second due resume must start BadgeUpdater again before the fetched counts are sent.
        resumeWhenRefreshDue(controller);
        app.sendBroadcast(BadgeUpdater.getBadgeIntent(Jsoup.parse(PAGE)));
        ShadowLooper.idleMainLooper();
        assertTrue(main.notifBadge.isShown());
    }

    @Test
    public void liteBadgeBridgeShowsAndHidesPageCounts() {
        LiteActivity lite = LiteActivityTest.startLite().get();
        // The bridge is the object registered on the WebView under the name BADGE, called here the
        // way page scripts would call it.
        BadgeJavascriptInterfaces bridge = (BadgeJavascriptInterfaces) shadowOf(lite.webView).getJavascriptInterface("BADGE");

        // A non-zero count shows the badge and 0 hides it again; the main looper is idled before
        // each check.
        bridge.processNotifCount("4");
        ShadowLooper.idleMainLooper();
        assertTrue(lite.notifBadge.isShown());

        bridge.processNotifCount("0");
        ShadowLooper.idleMainLooper();
        assertFalse(lite.notifBadge.isShown());
    }
}
