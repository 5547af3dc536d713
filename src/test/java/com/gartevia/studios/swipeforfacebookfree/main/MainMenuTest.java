/*
 * Drives the main screen's toolbar items, overflow entries and image toggle, and checks what each
 * one does, mostly through the intent it starts. assertStarted compares the target class with the
 * "url" and "title" extras. MainScreens.nextStarted takes started intents off the queue one at a
 * time, so each action is checked before the next one runs. Toolbar items are triggered with
 * clickMenuItem, while overflow entries are views found by id and clicked.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private static void assertStarted(Intent intent, Class<?> screen, String url, String title) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("title"));
    }

    @Test
    public void toolbarSearchMessagesAndChatOpenTheInAppBrowser() {
        MainActivity main = MainScreens.launch().get();

        shadowOf(main).clickMenuItem(R.id.action_search);
        assertStarted(MainScreens.nextStarted(main), WebViewActivity.class, "https://m.facebook.com/search?_rdr", main.getString(R.string.action_search));

        shadowOf(main).clickMenuItem(R.id.action_messages);
        assertStarted(MainScreens.nextStarted(main), WebViewActivity.class, "https://m.facebook.com/messages", main.getString(R.string.action_messages));
        // The toolbar shows the messages item as a button wrapped by its badge.
        ViewGroup badged = (ViewGroup) ((ViewGroup) main.messages.getActionView()).getChildAt(0);
        badged.getChildAt(0).performClick();
        assertStarted(MainScreens.nextStarted(main), WebViewActivity.class, "https://m.facebook.com/messages", main.getString(R.string.action_messages));

        // The chat toolbar item and the overflow chat entry both open the online friends list with
        // the same title.
        shadowOf(main).clickMenuItem(R.id.action_chat_toolbar);
        assertStarted(MainScreens.nextStarted(main), WebViewActivity.class, "https://m.facebook.com/buddylist.php", main.getString(R.string.action_friends_online));
        main.findViewById(R.id.action_chat).performClick();
        assertStarted(MainScreens.nextStarted(main), WebViewActivity.class, "https://m.facebook.com/buddylist.php", main.getString(R.string.action_friends_online));
    }

    @Test
    public void overflowMePokesAndSettingsOpenTheirScreens() {
        MainActivity main = MainScreens.launch().get();

        main.findViewById(R.id.action_me).performClick();
        Intent me = MainScreens.nextStarted(main);
        assertStarted(me, PeekActivity.class, "https://m.facebook.com/me", main.getString(R.string.action_me));
        assertTrue(me.getBooleanExtra("fullscreen", false));
        main.findViewById(R.id.action_pokes).performClick();
        assertStarted(MainScreens.nextStarted(main), PeekActivity.class, "https://m.facebook.com/pokes", main.getString(R.string.action_pokes));

        main.findViewById(R.id.action_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), MainScreens.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void overflowForwardCopyShareAndReloadActOnTheCurrentTab() {
        MainActivity main = MainScreens.launch().get();
        WebView feed = main.adapterWebView.fragment0.webView;
        // Two history entries followed by Back leave one forward entry. The overflow's forward
        // item is therefore fully opaque, and clicking it calls goForward once.
        shadowOf(feed).pushEntryToHistory("https://m.facebook.com/home.php");
        shadowOf(feed).pushEntryToHistory("https://m.facebook.com/story.php?id=1");
        main.onBackPressed();

        shadowOf(main).clickMenuItem(R.id.action_menu);
        assertEquals(1.0f, main.findViewById(R.id.action_forward).getAlpha(), 0f);
        main.findViewById(R.id.action_forward).performClick();
        assertEquals(1, shadowOf(feed).getGoForwardInvocations());

        main.findViewById(R.id.action_copy_page_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the current tab's URL on the clipboard as the first item of the primary clip.
        assertEquals(feed.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.toast_url_copied), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.action_share).performClick();
        Intent chooser = MainScreens.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser whose wrapped intent carries the current URL as EXTRA_TEXT.
        assertEquals(feed.getUrl(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.action_reload).performClick();
        main.findViewById(R.id.action_reload_all).performClick();
        // Reload acts on the current tab only, while reload-all reloads every tab. The feed
        // therefore counts 2 reloads and the fourth tab counts 1.
        assertEquals(2, shadowOf(feed).getReloadInvocations());
        assertEquals(1, shadowOf(main.adapterWebView.fragment3.webView).getReloadInvocations());
    }

    @Test
    public void sharePageAndVideoOpenThePopUp() throws Exception {
        MainActivity main = MainScreens.launch().get();

        shadowOf(main).clickMenuItem(R.id.action_share);
        WebView popup = MainScreens.popup(main);
        // The share item loads the desktop sharer with the page URL percent-encoded in u, using a
        // Windows desktop user agent.
        assertEquals("https://www.facebook.com/sharer.php?u=https%3A%2F%2Fwww.facebook.com%2Fhome.php", shadowOf(popup).getLastLoadedUrl());
        assertTrue(popup.getSettings().getUserAgentString().contains("Windows NT"));

        main.findViewById(R.id.action_video).performClick();
        popup = MainScreens.popup(main);
        assertEquals("https://www.facebook.com/", shadowOf(popup).getLastLoadedUrl());
        // The video item loads the desktop home page with an iPad user agent instead.
        assertTrue(popup.getSettings().getUserAgentString().contains("iPad"));
    }

    @Test
    public void imagesToggleBlocksAndUnblocksImagesInTheTabs() {
        MainActivity main = MainScreens.launch().get();

        // The overflow item and the checkbox toggle the same preference in both directions. The
        // test checks that the change reaches the tabs' WebView settings, using the third tab.
        main.findViewById(R.id.action_images_enabled).performClick();
        assertTrue(UserPrefs.getIsImageBlockEnabled(main));
        assertTrue(main.checkBoxImages.isChecked());
        assertFalse(main.adapterWebView.fragment2.webView.getSettings().getLoadsImagesAutomatically());

        main.checkBoxImages.performClick();
        assertFalse(UserPrefs.getIsImageBlockEnabled(main));
        assertFalse(main.checkBoxImages.isChecked());
        assertTrue(main.adapterWebView.fragment2.webView.getSettings().getLoadsImagesAutomatically());
    }

    @Test
    public void closeFinishesTheApp() {
        MainActivity main = MainScreens.launch().get();
        main.findViewById(R.id.action_close).performClick();
        assertTrue(main.isFinishing());
    }
}
