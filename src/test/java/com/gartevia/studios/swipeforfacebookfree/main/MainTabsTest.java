/*
 * Drives the main tabbed screen under Robolectric, covering tab selection and re-selection, swipe,
 * the order in which back closes things, refresh, and toolbar collapse. Each test writes a
 * UserPrefs setting through the shared application context before MainScreens.launch builds the
 * activity. A test that changes a setting afterwards cycles the controller through pause and
 * resume before checking the new behaviour. Page loads, reloads and goBack calls are counted
 * through Robolectric's web view shadow, so no network is touched.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Preferences are written through this context before launch, so the activity finds them
     * already set when it starts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tapTabShowsItsPageTitleAndLoadsItsLink() {
        // With load-all-tabs off, the second tab's web view has loaded nothing until its tab is
        // selected, which is what the null assertion below relies on.
        UserPrefs.saveIsLoadAllTabsEnabled(context, false);
        MainActivity main = MainScreens.launch().get();
        assertNull(shadowOf(main.adapterWebView.fragment1.webView).getLastLoadedUrl());

        // Selecting index 1 is expected to do three things at once: move the pager, set the
        // toolbar title, and load that tab's link into fragment1's web view.
        main.tabLayout.getTabAt(1).select();

        assertEquals(1, main.pager.getCurrentItem());
        assertEquals(main.getString(R.string.main_title_friends), main.toolbar.getTitle());
        assertEquals("https://m.facebook.com/friends/center/suggestions", shadowOf(main.adapterWebView.fragment1.webView).getLastLoadedUrl());
    }

    @Test
    public void reTapCurrentTabLoadsItsLinkAgain() {
        MainActivity main = MainScreens.launch().get();
        // Moves the first tab away from its start page, so the re-selection below has to load the
        // home link again for the assertion to pass.
        main.adapterWebView.fragment0.webView.loadUrl("https://m.facebook.com/story.php?id=1");

        // Tab 0 is already the current tab, so this exercises the re-select path rather than a
        // change of tab.
        main.tabLayout.getTabAt(0).select();

        assertEquals("https://m.facebook.com/home.php", shadowOf(main.adapterWebView.fragment0.webView).getLastLoadedUrl());
    }

    @Test
    public void swipeBetweenTabsFollowsTheSetting() {
        UserPrefs.saveIsSwipeTabsEnabled(context, false);
        ActivityController<MainActivity> controller = MainScreens.launch();
        // A bare ACTION_DOWN at (10, 10). The pager returns false when swiping is off, because it
        // ignores the touch, and true once it handles touches.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(controller.get().pager.onTouchEvent(down));

        UserPrefs.saveIsSwipeTabsEnabled(context, true);
        // Pause then resume is what makes the activity pick up the changed setting. The same down
        // event is sent again afterwards.
        controller.pause().resume();
        assertTrue(controller.get().pager.onTouchEvent(down));
    }

    @Test
    public void backClosesMenuDrawerFabThenHistoryThenTabThenExits() {
        // Confirm-close is on, so at the end the first back press only shows a toast and the
        // second one finishes the activity.
        UserPrefs.saveIsConfirmCloseEnabled(context, true);
        MainActivity main = MainScreens.launch().get();
        DrawerLayout drawer = (DrawerLayout) main.rootView;

        // Back is expected to close one layer per press, in this order: overflow menu, bookmarks
        // drawer, floating action menu, web history, a non-first tab, then the confirm toast, then
        // exit.
        shadowOf(main).clickMenuItem(R.id.action_menu);
        MainScreens.frame(main);
        assertEquals(View.VISIBLE, main.overflowMenu.getVisibility());
        main.onBackPressed();
        MainScreens.frame(main);
        assertEquals(View.INVISIBLE, main.overflowMenu.getVisibility());

        drawer.openDrawer(main.bookmarksDrawer, false);
        main.onBackPressed();
        MainScreens.frame(main);
        assertFalse(drawer.isDrawerOpen(main.bookmarksDrawer));

        main.floatingActionMenu.open(false);
        MainScreens.frame(main);
        main.onBackPressed();
        MainScreens.frame(main);
        assertFalse(main.floatingActionMenu.isOpened());
        // Closing the floating menu must not arm the exit confirmation, so confirmClose is still
        // false at this point.
        assertFalse(main.confirmClose);

        main.tabLayout.getTabAt(1).select();
        // The shadow now reports history on tab 1, so back must call goBack exactly once instead
        // of switching tab.
        shadowOf(main.adapterWebView.fragment1.webView).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(main.adapterWebView.fragment1.webView).getGoBackInvocations());

        shadowOf(main.adapterWebView.fragment1.webView).setCanGoBack(false);
        // With no history left on tab 1, back returns the pager to the first tab.
        main.onBackPressed();
        assertEquals(0, main.pager.getCurrentItem());

        // On the first tab with nothing open, the first press shows the toast and keeps the
        // activity alive.
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_confirm_close), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pullToRefreshAndToolbarRefreshReloadTheCurrentTab() {
        MainActivity main = MainScreens.launch().get();

        // Pull-to-refresh and the toolbar action each reload once, so the count is 2 on the
        // current tab and 0 on the other tab.
        main.adapterWebView.fragment0.onRefresh();
        shadowOf(main).clickMenuItem(R.id.action_refresh);

        assertEquals(2, shadowOf(main.adapterWebView.fragment0.webView).getReloadInvocations());
        assertEquals(0, shadowOf(main.adapterWebView.fragment1.webView).getReloadInvocations());
    }

    @Test
    public void toolbarCollapsesOnScrollWhenSetAndMovesTheFab() {
        ActivityController<MainActivity> controller = MainScreens.launch();
        MainActivity main = controller.get();
        // By default the toolbar scrolls away, comes back on any upward scroll, and snaps to fully
        // shown or fully hidden.
        assertEquals(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP, main.toolbarParams.getScrollFlags());

        // An app bar offset of -56 is expected to move the FAB down by 112, which is twice the
        // offset's size.
        main.onAppbarSlide(main.appBar, -56);
        assertEquals(112f, main.floatingActionMenu.getTranslationY(), 0f);

        // Turning the setting off and resuming clears every scroll flag, which keeps the toolbar
        // fixed.
        UserPrefs.saveIsCollapseToolbarEnabled(context, false);
        controller.pause().resume();
        assertEquals(0, main.toolbarParams.getScrollFlags());
    }
}
