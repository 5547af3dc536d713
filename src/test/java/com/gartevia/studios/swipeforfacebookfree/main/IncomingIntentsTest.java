/*
 * Sends the free edition's MainActivity and MainLauncher the intents they receive from other apps
 * and from notifications: VIEW links, text or image shares, and taps on a notification. Each test
 * then checks where the intent leads, whether to PeekActivity, the share popup, WebViewActivity or
 * a tab. Results are read through MainScreens and the shadows' record of started activities.
 * galleryImageUri is static on BaseActivity, so the image test clears it at the end.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IncomingIntentsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Intent share(String text) {
        // A text/plain SEND carrying the given EXTRA_TEXT, like one from another app's share
        // sheet.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void facebookLinkOpensFullScreenPeekOnTheMobileSite() {
        // An http web.facebook.com link is rewritten to https m.facebook.com with its path and
        // query kept. It opens PeekActivity with fullscreen set to true.
        MainActivity main = MainScreens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://web.facebook.com/groups/123?ref=share"))).get();

        Intent peek = MainScreens.nextStarted(main);
        assertEquals(PeekActivity.class.getName(), peek.getComponent().getClassName());
        assertEquals("https://m.facebook.com/groups/123?ref=share", peek.getStringExtra("url"));
        assertTrue(peek.getBooleanExtra("fullscreen", false));
    }

    @Test
    public void sharedTextOpensTheSharerWithTheLinkItHolds() throws Exception {
        MainActivity main = MainScreens.launch(share("Look at this https://example.com/page?a=1 now")).get();

        // The link is cut out of the surrounding words and URL-encoded as the sharer's u
        // parameter, so "?" becomes %3F and "=" becomes %3D.
        assertEquals("https://www.facebook.com/sharer.php?u=https%3A%2F%2Fexample.com%2Fpage%3Fa%3D1",
                shadowOf(MainScreens.popup(main)).getLastLoadedUrl());
    }

    @Test
    public void sharedTextWithoutALinkShowsAnError() throws Exception {
        MainActivity main = MainScreens.launch(share("no link here")).get();

        // Text with no link gives the error_share toast, and no popup is opened.
        assertEquals(main.getString(R.string.error_share), ShadowToast.getTextOfLatestToast());
        assertNull(MainScreens.popup(main));
    }

    @Test
    public void sharedTextIsForwardedEvenWhenTheSenderAddedAShareExtra() {
        MainLauncher launcher = Robolectric.buildActivity(MainLauncher.class,
                share("https://example.com/new").putExtra("share", "https://example.com/old")).setup().get();

        // The launcher's outgoing "share" extra takes the EXTRA_TEXT value even when the sender
        // set "share" to something else.
        assertEquals("https://example.com/new", shadowOf(launcher).getNextStartedActivity().getStringExtra("share"));
    }

    @Test
    public void sharedImageOpensThePhotoComposerWithTheImage() throws Exception {
        Uri image = Uri.parse("content://media/external/images/media/7");
        MainActivity main = MainScreens.launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image)).get();

        // The shared image URI is kept in the static galleryImageUri, and the popup loads the
        // photo composer. The static is cleared at the end so later tests start without it, which
        // only happens if the assertions pass.
        assertEquals(image, BaseActivity.galleryImageUri);
        assertTrue(shadowOf(MainScreens.popup(main)).getLastLoadedUrl().contains("pageload%3Dcomposer_photo"));
        BaseActivity.galleryImageUri = null;
    }

    @Test
    public void notificationTapOpensPeekAndAllNotificationsOpensTheTab() {
        ActivityController<MainActivity> controller = MainScreens.start(
                Helpers.getLaunchIntent(context).putExtra("start", "https://m.facebook.com/story.php?id=5"));
        MainActivity main = controller.get();
        // A tap on a story notification opens it in PeekActivity.
        Intent peek = MainScreens.nextStarted(main);
        assertEquals(PeekActivity.class.getName(), peek.getComponent().getClassName());
        assertEquals("https://m.facebook.com/story.php?id=5", peek.getStringExtra("url"));

        // Delivering ALL_NOTIFICATIONS_ACTION as a new intent to the running activity selects
        // pager item 2, sets the notifications title and loads the notifications page in
        // fragment2's WebView.
        controller.newIntent(Helpers.getLaunchIntent(context).setAction("ALL_NOTIFICATIONS_ACTION")
                .putExtra("start", "https://m.facebook.com/notifications"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, main.pager.getCurrentItem());
        assertEquals(main.getString(R.string.main_title_notifications), main.toolbar.getTitle());
        assertEquals("https://m.facebook.com/notifications", shadowOf(main.adapterWebView.fragment2.webView).getLastLoadedUrl());
    }

    @Test
    public void messageNotificationOpensMessagesInTheInAppBrowser() {
        MainActivity main = MainScreens.start(Helpers.getLaunchIntent(context).putExtra("start", "https://m.facebook.com/messages#")).get();

        // A "start" of messages ending in "#" opens WebViewActivity with that URL and the Messages
        // title.
        Intent web = MainScreens.nextStarted(main);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.facebook.com/messages#", web.getStringExtra("url"));
        assertEquals(main.getString(R.string.action_messages), web.getStringExtra("title"));
    }
}
