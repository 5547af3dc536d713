/*
 * Robolectric tests for the single-page screen and what it hands off: URL cleanup, link routing
 * through the page bridge registered as "HTML", long-press peeks and chat heads, toolbar share and
 * menu actions, and the static page depth. Tests open the screen with open(), then read each
 * launched intent through nextStarted, which reduces it to one comparable string. chatHeads reads
 * the chat-head windows a ChatHeadService has added.
 */
package com.gartevia.studios.swipeforfacebook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.gartevia.studios.swipeforfacebook.bridge.WebViewBridge;
import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;
import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebook.views.ChatHeads.ChatHeadService;
import com.gartevia.studios.swipeforfacebookfree.MyApplication;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.main.MainActivity;
import com.gartevia.studios.swipeforfacebookfree.main.PeekActivity;
import com.gartevia.studios.swipeforfacebookfree.main.PhotoActivity;
import com.gartevia.studios.swipeforfacebookfree.main.VideoActivity;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void onMainScreen() {
        // pageDepth is static, so each test starts from 0, the main screen, whatever earlier tests
        // left.
        MyApplication.pageDepth = 0;
    }

    private ActivityController<WebViewActivity> open(String url) {
        // The URL goes in the "url" extra, and setup runs the activity through resume.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", url)).setup();
        // Runs posted work so the first page load has happened before the test reads it.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private String nextStarted(ContextWrapper context, String extra) {
        Intent started = shadowOf(context).getNextStartedActivity();
        // Explicit intents become "class extra", implicit ones "action data"; for example the dial
        // intent gives "android.intent.action.DIAL tel:5551234".
        return started.getComponent() != null ? started.getComponent().getClassName() + " " + started.getStringExtra(extra)
                : started.getAction() + " " + started.getDataString();
    }

    private static List<View> chatHeads(ChatHeadService service) {
        List<View> heads = new ArrayList<>();
        // Chat heads are the ImageView windows the service added; other window types are ignored.
        for (View window : ((ShadowWindowManagerImpl) shadowOf((WindowManager) service.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window instanceof ImageView) {
                heads.add(window);
            }
        }
        return heads;
    }

    @Test
    public void opensTheCleanedPageInChatModeOneLevelDeep() {
        WebViewActivity activity = open("/messages/?ref=bookmarks").get();
        // A relative link gets the mobile site's host, and its ref query is dropped.
        assertEquals("https://m.facebook.com/messages/", shadowOf(activity.webView).getLastLoadedUrl());
        // Opening one page from the main screen raises the depth from 0 to 1.
        assertEquals(1, MyApplication.getPageDepth());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_chat_toolbar).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_search).isVisible());
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("HTML") instanceof WebViewBridge);
    }

    @Test
    public void linksFromThePageGoToTheirViewers() {
        WebViewActivity activity = open("https://m.facebook.com/home.php").get();
        assertEquals(UserPreferences.getMobileUserAgent(), activity.webView.getSettings().getUserAgentString());
        WebViewBridge page = (WebViewBridge) shadowOf(activity.webView).getJavascriptInterface("HTML");

        page.handleLinkClick("/groups/42");
        assertEquals(WebViewActivity.class.getName() + " https://m.facebook.com/groups/42", nextStarted(activity, "url"));
        // The clicked link is also recorded as page history entry 2.
        assertEquals("https://m.facebook.com/groups/42", AppSettings.getPageHistory(activity).get(2).getUrl());
        page.handleLinkClick("https://scontent.example/v/p.jpg");
        assertEquals(PhotoActivity.class.getName() + " https://scontent.example/v/p.jpg", nextStarted(activity, "imageUrl"));
        page.handleLinkClick("/photo.php?fbid=5&id=4&set=a.6");
        // A photo page link stays in WebViewActivity; only direct image files go to PhotoActivity.
        assertEquals(WebViewActivity.class.getName() + " https://m.facebook.com/photo.php?fbid=5&id=4&set=a.6", nextStarted(activity, "url"));
        page.handleLinkClick("https://video.example/v/clip.mp4");
        assertEquals(VideoActivity.class.getName() + " https://video.example/v/clip.mp4", nextStarted(activity, "url"));
        page.handleLinkClick("/messages/read/?tid=cid.c.100%3A200");
        // Only the prefix is compared, so the rest of the thread URL may be rewritten.
        assertTrue(nextStarted(activity, "url").startsWith(WebViewActivity.class.getName() + " https://m.facebook.com/messages/read/"));
        page.handleLinkClick("tel:5551234");
        assertEquals(Intent.ACTION_DIAL + " tel:5551234", nextStarted(activity, null));

        shadowOf(activity.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://m.facebook.com/events/7"));
        shadowOf(activity.webView).getOnLongClickListener().onLongClick(activity.webView);
        // Long-pressing an anchor opens its target in PeekActivity instead of navigating.
        assertEquals(PeekActivity.class.getName() + " https://m.facebook.com/events/7", nextStarted(activity, "url"));
        shadowOf(activity.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://m.facebook.com/photoset/?photo=123&profileid=45"));
        shadowOf(activity.webView).getOnLongClickListener().onLongClick(activity.webView);
        // A photoset link is rewritten to a story link: photo becomes story_fbid and profileid
        // becomes id.
        assertEquals(PeekActivity.class.getName() + " https://m.facebook.com/story.php?story_fbid=123&id=45", nextStarted(activity, "url"));
    }

    @Test
    public void longPressOnAConversationOpensItInAChatHeadOverOtherApps() {
        WebViewActivity activity = open("https://m.facebook.com/home.php").get();
        shadowOf(activity.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://m.facebook.com/messages/read/?tid=123"));
        shadowOf(activity.webView).getOnLongClickListener().onLongClick(activity.webView);
        Intent chatHead = shadowOf(activity).getNextStartedService();
        String thread = WebViewActivity.class.getName() + " https://m.facebook.com/messages/read/?tid=123";
        ChatHeadService withoutPermission = Robolectric.buildService(ChatHeadService.class, chatHead).create().startCommand(0, 1).get();
        assertEquals(thread, nextStarted(withoutPermission, "url"));
        // Without overlay permission the service opens the thread as a normal page, adds no head
        // and stops itself.
        assertTrue(chatHeads(withoutPermission).isEmpty() && shadowOf(withoutPermission).isStoppedBySelf());

        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<ChatHeadService> controller = Robolectric.buildService(ChatHeadService.class, chatHead).create().startCommand(0, 1);
        ChatHeadService service = controller.get();
        // With permission the thread still opens as a page, and a head is added as well.
        assertEquals(thread, nextStarted(service, "url"));

        List<View> heads = chatHeads(service);
        assertEquals(1, heads.size());
        heads.get(0).performClick();
        assertEquals(thread, nextStarted(service, "url"));
        // A second start with no URL reuses the existing head rather than adding one.
        controller.withIntent(new Intent(app, ChatHeadService.class)).startCommand(0, 2);
        assertEquals(heads, chatHeads(service));
        heads.get(0).performClick();
        // After that start the head opens the messages inbox instead of the first thread.
        assertEquals(WebViewActivity.class.getName() + " https://m.facebook.com/messages", nextStarted(service, "url"));

        // A long press removes the head and stops the service.
        heads.get(0).performLongClick();
        assertTrue(chatHeads(service).isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void toolbarShareHandsTheSharerTheWholePageLink() {
        String story = "https://m.facebook.com/story.php?story_fbid=77&id=4";
        WebViewActivity activity = open(story).get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_share).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        String sharer = shadowOf(activity).getNextStartedActivity().getStringExtra("url");
        // The sharer receives the full page URL as its "u" query parameter.
        assertEquals(story, Uri.parse(sharer).getQueryParameter("u"));
    }

    @Test
    public void pageStylesShowTheStoriesTrayWithAValidRule() {
        WebViewActivity activity = open("https://m.facebook.com/home.php").get();
        shadowOf(activity.webView).getWebViewClient().onPageCommitVisible(activity.webView, "https://m.facebook.com/home.php");
        // The style rule is injected through a loadUrl call, so the last loaded URL carries the
        // CSS text.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("#MStoriesTray, ._7i8m { display: block; }"));
    }

    @Test
    public void menuBookmarksCopiesAndGoesForward() {
        AppSettings.setPageUrl(app, 2, "https://m.facebook.com/saved");
        WebViewActivity activity = open("https://m.facebook.com/groups/42").get();
        // A saved page at index 2 makes the forward button fully opaque, that is, enabled.
        assertEquals(1.0f, activity.findViewById(R.id.action_forward).getAlpha(), 0f);

        activity.findViewById(R.id.action_bookmark_add).performClick();
        // The first bookmark stored is the page currently open.
        assertEquals("https://m.facebook.com/groups/42", UserPrefs.getBookmarks(activity).get(0).getUrl());
        activity.findViewById(R.id.action_copy_page_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://m.facebook.com/groups/42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.action_forward).performClick();
        // Forward opens the saved page at index 2 in a new WebViewActivity.
        assertEquals(WebViewActivity.class.getName() + " https://m.facebook.com/saved", nextStarted(activity, "url"));
    }

    @Test
    public void goingHomeLeavesThePageDepthAtTheMainScreen() {
        ActivityController<WebViewActivity> controller = open("https://m.facebook.com/groups/42");
        WebViewActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.finish();
        // Destroying the activity brings the page depth back down; going home alone is not enough.
        controller.pause().stop().destroy();
        assertEquals(0, MyApplication.getPageDepth());
    }

    @Test
    public void backWithoutHistoryLeavesThePage() {
        ActivityController<WebViewActivity> controller = open("https://m.facebook.com/groups/42");
        controller.get().onBackPressed();
        // With no web history, back finishes the activity instead of going back in the page.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(0, MyApplication.getPageDepth());
    }
}
