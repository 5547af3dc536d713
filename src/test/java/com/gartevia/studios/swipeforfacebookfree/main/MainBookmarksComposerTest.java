/*
 * Covers drawer bookmarks and the floating composer buttons of the main screen, both started
 * through MainScreens. The bookmark test destroys the first activity and launches a new one, so
 * the list can only come from stored state. The composer test gets BaseActivity's private pop-up
 * WebView through MainScreens.popup and calls its client directly to imitate the page's
 * navigation.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartevia.studios.swipeforfacebookfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainBookmarksComposerTest {

    @Test
    public void bookmarkAddedInTheDrawerIsKeptAcrossRestartsAndOpensInPeek() {
        ActivityController<MainActivity> first = MainScreens.launch();
        // Bookmarks the page currently shown. The intent checked later carries the home page URL.
        first.get().findViewById(R.id.bookmark_add).performClick();
        first.pause().stop().destroy();

        MainActivity main = MainScreens.launch().get();
        // Lets the drawer list lay out. Without this frame, the RecyclerView has no children to
        // count.
        MainScreens.frame(main);
        RecyclerView list = main.findViewById(R.id.recycler_bookmarks);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.bookmark_title).performClick();

        Intent peek = MainScreens.nextStarted(main);
        assertEquals(PeekActivity.class.getName(), peek.getComponent().getClassName());
        assertEquals("https://m.facebook.com/home.php", peek.getStringExtra("url"));
        assertTrue(peek.getBooleanExtra("fullscreen", false));
    }

    @Test
    public void fabComposersOpenThePopUpAndAPostedStatusClosesIt() throws Exception {
        MainActivity main = MainScreens.launch().get();

        main.findViewById(R.id.photoFAB).performClick();
        WebView cancelled = MainScreens.popup(main);
        assertEquals("https://m.facebook.com/?pageload=composer_photo", shadowOf(cancelled).getLastLoadedUrl());
        // Cancelling the loading dialog is expected to destroy the pop-up WebView.
        ShadowDialog.getLatestDialog().cancel();   // back on "Loading..."
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(cancelled).wasDestroyCalled());
        main.findViewById(R.id.checkinFAB).performClick();
        assertEquals("https://m.facebook.com/?pageload=composer_checkin", shadowOf(MainScreens.popup(main)).getLastLoadedUrl());
        main.findViewById(R.id.textFAB).performClick();
        WebView popup = MainScreens.popup(main);
        assertEquals("https://m.facebook.com/?pageload=composer", shadowOf(popup).getLastLoadedUrl());

        WebViewClient client = shadowOf(popup).getWebViewClient();
        // A visit to the composer page is expected to show the pop-up dialog.
        client.doUpdateVisitedHistory(popup, "https://m.facebook.com/composer/mbasic/", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // A redirect to the home page with an s parameter counts as a posted status. The test
        // expects a toast, a dismissed dialog and a destroyed WebView.
        client.shouldOverrideUrlLoading(popup, "https://m.facebook.com/home.php?s=100001");
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.toast_post_successful), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(popup).wasDestroyCalled());
    }
}
