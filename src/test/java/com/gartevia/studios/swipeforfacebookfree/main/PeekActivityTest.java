/*
 * Covers PeekActivity, a web view screen that opens either full screen or as a draggable card. It
 * is reached from the main screen's menu, from links passed to loadPeek, and from a long press on
 * a link. The static helpers are shared with other test classes: startMain goes through the
 * launcher the way Android does, startNext builds whichever activity the previous one last
 * started, and touch feeds synthetic motion events. Activities are chained by taking the started
 * Intent from the Robolectric shadow, so each step depends on the one before having called
 * startActivity.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PeekActivityTest {

    /** The main screen as the launcher opens it. */
    static MainActivity startMain() {
        // This is saved before the launcher is built, so the launcher's started intent leads
        // straight to the main screen.
        UserPrefs.saveIsSplashScreenEnabled(RuntimeEnvironment.getApplication(), false); // no splash, as set in Settings
        MainLauncher launcher = Robolectric.buildActivity(MainLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The launcher's outgoing intent is reused as it is, so MainActivity gets the same action
        // and extras a real launch would give it.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** Starts the activity that {@code from} asked Android for, and lets its delayed work run. */
    static <T extends Activity> T startNext(Class<T> type, Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // can be claimed only once. If nothing was started, the null intent makes the next line
        // throw.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails fast when the last started activity is of another class, rather than building the
        // wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Advances the main looper by one second, so work the new activity posted or delayed has
        // run before the test inspects it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    static void touch(View view, int action, float y) {
        // Builds an event at x = 100 and the given y, and sends it through dispatchTouchEvent so
        // that touch listeners and onTouchEvent both receive it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    @Test
    public void pokesFromTheOverflowMenuOpenFullScreenWithRefreshAndCloseOnBack() {
        MainActivity main = startMain();
        main.findViewById(R.id.action_pokes).performClick();
        PeekActivity peek = startNext(PeekActivity.class, main);

        // The pokes row is expected to open a full-screen page that has refresh enabled and the
        // open button hidden.
        assertEquals("https://m.facebook.com/pokes", shadowOf(peek.webView).getLastLoadedUrl());
        assertEquals(main.getString(R.string.action_pokes), peek.getSupportActionBar().getTitle());
        assertTrue(peek.isFullScreen());
        assertTrue(peek.refreshLayout.isEnabled());
        assertEquals(View.GONE, peek.findViewById(R.id.openFAB).getVisibility());

        peek.onBackPressed();
        assertTrue(peek.isFinishing());
    }

    @Test
    public void relativeBookmarkLanguageAndRequestUrlsAreRewritten() {
        // The full-screen host at the site root exists only to launch each rewritten peek.
        PeekActivity host = Robolectric.buildActivity(PeekActivity.class,
                new Intent().putExtra("url", "https://m.facebook.com/").putExtra("fullscreen", true)).setup().get();
        // Each pair is an input link and the URL the new peek loads. A relative path gains the
        // host and loses its whole query. A ref=bookmarks parameter at the end is dropped and a=1
        // is kept. The language page loses its query. The friend requests page becomes
        // suggestions.
        String[][] cases = {
                {"/groups/1?ref=bookmarks&x=1", "https://m.facebook.com/groups/1"},
                {"https://m.facebook.com/events?a=1&ref=bookmarks", "https://m.facebook.com/events?a=1"},
                {"https://m.facebook.com/language.php?n=%2Fhome.php", "https://m.facebook.com/language.php"},
                {"https://m.facebook.com/friends/center/requests/", "https://m.facebook.com/friends/center/suggestions"}};
        for (String[] c : cases) {
            // Each loadPeek call queues one started intent, and startNext consumes it before the
            // next case runs.
            host.loadPeek(c[0], "");
            assertEquals(c[1], shadowOf(startNext(PeekActivity.class, host).webView).getLastLoadedUrl());
        }
    }

    @Test
    public void leavingTheLanguagePageAsksForARestart() {
        // The language page is opened directly, then finished and paused. The restart flag is
        // expected to be set by the time the activity has paused.
        ActivityController<PeekActivity> controller = Robolectric.buildActivity(PeekActivity.class, new Intent()
                .putExtra("url", "https://m.facebook.com/language.php").putExtra("fullscreen", true)).setup();
        controller.get().finish();
        controller.pause();
        assertTrue(UserPrefs.getShouldRestart(controller.get()));
    }

    /** A peek card, as a long press on a link opens it. */
    static PeekActivity longPressLink(String link) {
        PeekActivity page = Robolectric.buildActivity(PeekActivity.class, new Intent()
                .putExtra("url", "https://m.facebook.com/home.php").putExtra("fullscreen", true)).setup().get();
        // The shadow reports an anchor under the press so the long-click listener has a link to
        // open. The listener returning true means it consumed the press.
        shadowOf(page.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        assertTrue(shadowOf(page.webView).getOnLongClickListener().onLongClick(page.webView));
        return startNext(PeekActivity.class, page);
    }

    @Test
    public void cardDraggedPastTheThresholdClosesAndAShortDragSpringsBack() {
        PeekActivity card = longPressLink("https://m.facebook.com/story.php?id=1");
        assertEquals("https://m.facebook.com/story.php?id=1", shadowOf(card.webView).getLastLoadedUrl());
        // A card opened by long press is not full screen, and its pull-to-refresh is disabled.
        assertFalse(card.isFullScreen());
        assertFalse(card.refreshLayout.isEnabled());

        // overscrollTop is set by hand to mark the page as scrolled to its top, the state in which
        // a downward drag moves the card.
        card.webView.overscrollTop = true;
        // A 200-pixel drag (600 to 800) falls short of the dismiss threshold, so after a second of
        // animation the card is still open.
        touch(card.webView, MotionEvent.ACTION_DOWN, 600);
        touch(card.webView, MotionEvent.ACTION_MOVE, 800);
        touch(card.webView, MotionEvent.ACTION_UP, 800);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(card.isFinishing());

        card.webView.overscrollTop = true;
        // A 500-pixel drag (600 to 1100) passes the threshold, so the card finishes. The threshold
        // therefore lies between 200 and 500 pixels.
        touch(card.webView, MotionEvent.ACTION_DOWN, 600);
        touch(card.webView, MotionEvent.ACTION_MOVE, 1100);
        touch(card.webView, MotionEvent.ACTION_UP, 1100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(card.isFinishing());
    }

    @Test
    public void openButtonExpandsTheCardToAFullPage() {
        PeekActivity card = longPressLink("https://m.facebook.com/story.php?id=1");
        // The open button turns the card into a full page: full screen, refresh enabled, and the
        // button itself hidden.
        card.findViewById(R.id.openFAB).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(card.isFullScreen());
        assertTrue(card.refreshLayout.isEnabled());
        assertEquals(View.GONE, card.findViewById(R.id.openFAB).getVisibility());
    }
}
