/*
 * Decides where a URL from one of the app's WebViews should go and sends it there: the photo or
 * video viewer, a web or peek screen, a messaging app, a custom tab or another app, or back to the
 * WebView itself. Click and long-press handlers first drop in-page actions. unwrapUrl then turns
 * relative and redirect-wrapped links into the real target. openElsewhere tests that target in a
 * fixed order: video, image, messages, non-web scheme, facebook host, then the open-links-with
 * setting. The only state touched is UserPrefs (messaging client, open-links-with, lock override,
 * last messages time) and the activity's nextUrl field, while handleMessagingClient separately
 * sets the user agent and pull-to-refresh for each page a WebView is about to show.
 */
package com.gartevia.studios.swipeforfacebookfree.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.main.BaseActivity;
import com.gartevia.studios.swipeforfacebookfree.main.PeekActivity;
import com.gartevia.studios.swipeforfacebookfree.main.WebViewActivity;

import java.util.Locale;

/**
 * Static link routing for the app's WebViews: the messaging client, the user agent of message
 * pages, long presses and the links that leave the page a WebView was opened on. The click
 * handlers follow WebViewClient.shouldOverrideUrlLoading: true means the link was handed to
 * another screen or app and the WebView must not load it, false lets the WebView load it.
 */
public class LinkUtils {

    private static final String TAG = LinkUtils.class.getSimpleName();

    /**
     * The same desktop user agent BaseActivity gives the composer pop-up.
     */
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";

    /**
     * Used for the chat list with every web client 0-4; only the messages page varies by client,
     * through getMessagesUrl.
     */
    private static final String CHAT_URL = "https://m.facebook.com/buddylist.php";

    /**
     * Opens the messages (messages = true) or the chat list of online friends (messages = false)
     * with the client picked in settings. Clients 0-4 are web versions opened in WebViewActivity
     * (the same URLs as MessageLauncher). 5-7 are apps, launched for both, or their store page
     * when they are not installed.
     */
    public static void launchMessagesOrChat(BaseActivity activity, boolean messages) {
        // Any value outside 5-7, including ones above 7, falls to the web branch. For 5-7 the
        // messages flag is ignored: the same app is launched for messages and for the chat list.
        switch (UserPrefs.getMessagingClient(activity)) {
            case 5:
                launchApp(activity, "com.facebook.orca");
                break;
            case 6:
                launchApp(activity, "com.facebook.mlite");
                break;
            case 7:
                launchApp(activity, "com.disa");
                break;
            default:
                if (messages) {
                    // Example: client 3 with messages true loads the mbasic messages page, titled
                    // with the action_messages string.
                    activity.loadPage(getMessagesUrl(activity), activity.getResources().getString(R.string.action_messages));
                } else {
                    activity.loadPage(CHAT_URL, activity.getResources().getString(R.string.action_friends_online));
                }
                break;
        }
    }

    /**
     * The messages page of web clients 0-4. 0, 1 and unknown values use m.facebook.com; client 1
     * differs only by the user agent set in handleMessagingClient.
     */
    private static String getMessagesUrl(Context context) {
        switch (UserPrefs.getMessagingClient(context)) {
            case 2:
                return "https://touch.facebook.com/messages";
            case 3:
                return "https://mbasic.facebook.com/messages";
            case 4:
                return "https://www.messenger.com/";
            default:
                return "https://m.facebook.com/messages";
        }
    }

    /**
     * Starts an installed app, else its Play Store page (market:, then the web store when no
     * store app is there).
     */
    private static void launchApp(BaseActivity activity, String packageName) {
        // PackageManager returns null when the package is not installed or has no launcher
        // activity, which skips straight to the store.
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);

        if (launchIntent != null) {
            try {
                activity.startActivity(launchIntent);
                return;
            } catch (ActivityNotFoundException e) {
                // Concatenating with "" turns a null exception message into the text "null" for
                // the log; control then falls through to the store page.
                Log.e(TAG, "" + e.getMessage());
            }
        }

        try {
            // Reached when the app is missing or its launch failed; the market: scheme is handled
            // by a store app when one is installed.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // openOutside catches its own ActivityNotFoundException, so launchApp never throws it;
            // with no browser either, nothing is shown and only a log line remains.
            openOutside(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Called before a URL loads and on every history change. Message pages (facebook.com
     * messages or messenger.com) get pull-to-refresh switched off, since the conversation scrolls
     * up; those screens show a refresh button in the toolbar instead, and the time they were
     * opened is saved (the Notifications service polls messages every 60 s for 5 minutes after,
     * when messages are optimized). messenger.com, and the facebook messages with client 1
     * ("Desktop User Agent"), get the desktop user agent. Every other page gets the default user
     * agent back.
     */
    public static void handleMessagingClient(Context context, WebSettings webSettings, String url, SwipeRefreshLayout swipeRefreshLayout) {
        if (url == null) {
            // A null URL leaves the settings and the refresh layout unchanged.
            return;
        }

        if (isMessagesUrl(url)) {
            // This method only ever turns pull-to-refresh off; it has no branch that turns it back
            // on.
            swipeRefreshLayout.setEnabled(false);
            // Rewritten for every message page handled here, so the saved time is that of the
            // latest load or history change onto such a page.
            UserPrefs.saveLastTimeMessagesOpened(context);
        }

        // Example: client 1 on a facebook messages page gets the desktop agent, client 2 on the
        // touch messages page gets the default one, and messenger.com gets the desktop agent with
        // any client.
        if (url.contains("messenger.com") || (isMessagesUrl(url) && UserPrefs.getMessagingClient(context) == 1)) {
            webSettings.setUserAgentString(DESKTOP_USER_AGENT);
        } else {
            // getDefaultUserAgent returns the agent cached in UserPrefs, so leaving a message page
            // restores the WebView's own agent rather than keeping the desktop one.
            webSettings.setUserAgentString(UserPrefs.getDefaultUserAgent(context));
        }
    }

    /**
     * Long press on a WebView (set only when peek is enabled). Images open in the photo viewer;
     * links to a photo page open the viewer on that page (it fetches the full-size image);
     * videos open in the video viewer; other web links open in a peek card. Returns true when
     * the press was used, false leaves it to the WebView (text selection, fields).
     */
    public static boolean handleLongClicks(BaseActivity activity, WebView webView) {
        // The hit test describes the element under the last touch; getExtra holds the image source
        // or link URL for the types handled below.
        WebView.HitTestResult result = webView.getHitTestResult();

        if (result == null || result.getExtra() == null) {
            return false;
        }

        String url = result.getExtra();

        switch (result.getType()) {
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                if (Helpers.isNetworkAvailable(activity)) {
                    activity.loadPhoto(url, getPhotoPageUrl(webView.getUrl()));
                }
                // True even offline, so the press is consumed and the WebView's own long-press
                // handling does not run; nothing opens without a network.
                return true;

            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                // Unwrapped before the scheme test, so a relative "/photo.php?..." link becomes an
                // https URL and passes, and a redirect wrapper is judged by the link it carries.
                url = unwrapUrl(url);

                if (!url.startsWith("http") || isPageAction(url)) {
                    // Non-web links such as mailto: and in-page actions such as likes keep the
                    // WebView's normal long-press handling.
                    return false;
                }

                if (Helpers.isNetworkAvailable(activity)) {
                    // Order matters: video before image before photo page, so a URL matching
                    // several tests goes to the first viewer that claims it.
                    if (isVideoUrl(url)) {
                        activity.loadVideo(getVideoSource(url));
                    } else if (isImageUrl(url)) {
                        activity.loadPhoto(url, getPhotoPageUrl(webView.getUrl()));
                    } else if (isPhotoPageUrl(url)) {
                        // No image URL is known for a photo page, so null is passed and the viewer
                        // works from the page URL alone.
                        activity.loadPhoto(null, url);
                    } else {
                        Intent peekIntent = new Intent(activity, PeekActivity.class);
                        peekIntent.putExtra("url", url);
                        activity.startActivity(peekIntent);
                        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.stay);

                        // Marks the move to the peek card as in-app navigation, so
                        // getOverridePasswordRequired reads false and the lock screen is not shown
                        // for it.
                        UserPrefs.saveOverridePasswordRequired(activity, false);
                    }
                }
                return true;

            default:
                // Other hit types (editable text, phone numbers, email, unknown) return false and
                // keep the WebView's own long-press behaviour.
                return false;
        }
    }

    /**
     * A link leaving a main screen page (MainActivity tabs, LiteActivity). Videos, images,
     * messages and outside links go to their viewer, client or the open-links-with choice;
     * facebook pages open full screen in PeekActivity. The URL is kept in nextUrl so the Forward
     * menu item can open it again. fromHistory means the WebView already moved to the URL (a
     * history change), so it is stepped back to the page it was on.
     */
    public static boolean handleSingleClicks(BaseActivity activity, WebView view, String url, boolean fromHistory) {
        // isPageAction is tested on the raw URL, before unwrapping, so actions such as like.php
        // links stay in the WebView.
        if (url == null || isPageAction(url)) {
            return false;
        }

        // The raw URL is kept, before unwrapping, and is set even when the link goes on to another
        // app.
        activity.nextUrl = url;

        String link = unwrapUrl(url);

        // openElsewhere returns false only for facebook pages and for outside links when the
        // in-app browser is picked; those open here in a new screen instead of this WebView.
        if (!openElsewhere(activity, view, link)) {
            if (isFacebookUrl(link)) {
                activity.loadPeek(link, "");
            } else {
                // "Swipe" (in-app browser) was picked for outside links
                activity.loadPage(link, "");
            }
        }

        // canGoBack guards an empty history; without this step the main screen would stay on the
        // link's page.
        if (fromHistory && view.canGoBack()) {
            view.goBack();
        }
        // Always true past the first check, so a main screen WebView never loads a leaving link
        // itself.
        return true;
    }

    /**
     * A link leaving the page a WebViewActivity or full-screen PeekActivity was opened on.
     * Facebook pages, and outside links when the in-app browser is picked, load in the same
     * WebView (false). Videos, images, messages and other outside links are handed off (true);
     * after a history change the WebView is stepped back off that URL.
     */
    public static boolean handlePeekActivitySingleClicks(BaseActivity activity, WebView view, String url, boolean fromHistory) {
        if (url == null || isPageAction(url)) {
            return false;
        }

        // Stepping back comes after openElsewhere, which reads the page shown for the photo
        // viewer's comments link.
        if (openElsewhere(activity, view, unwrapUrl(url))) {
            if (fromHistory && view.canGoBack()) {
                view.goBack();
            }
            return true;
        }
        // Facebook pages and in-app browser links reach here, so the WebView of a web or peek
        // screen loads them itself.
        return false;
    }

    /**
     * Same routing for the KitKat clients, which serve both kinds of screen: web and peek
     * screens route as handlePeekActivitySingleClicks, main screens as handleSingleClicks.
     */
    public static boolean handleKitKatSingleClicks(BaseActivity activity, WebView view, String url, boolean fromHistory) {
        // Only the activity type chooses the route; the URL is not looked at here.
        if (activity instanceof WebViewActivity || activity instanceof PeekActivity) {
            return handlePeekActivitySingleClicks(activity, view, url, fromHistory);
        }
        return handleSingleClicks(activity, view, url, fromHistory);
    }

    /**
     * True when url is the same page as origUrl: url contains origUrl (a trailing '/' ignored
     * on both), or would with the "?_rdr"/"&_rdr" suffix facebook adds on redirects. So
     * ".../home.php?sk=h_chr" matches ".../home.php", and ".../search" matches ".../search?_rdr".
     */
    public static boolean urlMatches(String origUrl, String url) {
        if (origUrl == null || url == null) {
            return false;
        }

        // Only one trailing slash is removed: ".../home.php/" becomes ".../home.php".
        String source = origUrl.endsWith("/") ? origUrl.substring(0, origUrl.length() - 1) : origUrl;
        String target = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;

        // contains, not equals: any URL holding origUrl as a substring matches, so extra query
        // parameters after the original page still count as the same page.
        return target.contains(source) || (target + "?_rdr").contains(source) || (target + "&_rdr").contains(source);
    }

    /**
     * Opens what does not belong in a page WebView: videos, image files, messages, non-web
     * schemes (tel:, mailto: ...) and outside links unless the in-app browser is picked.
     * Returns false for facebook pages and for outside links to be opened in the app.
     */
    private static boolean openElsewhere(BaseActivity activity, WebView view, String url) {
        // Order matters: messages links live on facebook.com and fbcdn.net images have a facebook
        // host, so both are claimed before the isFacebookUrl test or they would load in the page
        // WebView.
        if (isVideoUrl(url)) {
            activity.loadVideo(getVideoSource(url));
        } else if (isImageUrl(url)) {
            activity.loadPhoto(url, getPhotoPageUrl(view.getUrl()));
        } else if (isMessagesUrl(url)) {
            // Clients 5-7 are apps, so the clicked message link itself is not used;
            // launchMessagesOrChat opens the app or its store page.
            if (UserPrefs.getMessagingClient(activity) >= 5) {
                launchMessagesOrChat(activity, true);
            } else {
                // Web clients load the clicked URL itself, not getMessagesUrl;
                // handleMessagingClient then gives it the user agent for the picked client.
                activity.loadPage(url, activity.getResources().getString(R.string.action_messages));
            }
        } else if (!url.startsWith("http")) {
            // Any scheme other than http or https, such as tel: or mailto:, goes to whatever app
            // handles it; with none, the failure is only logged.
            openOutside(activity, url);
        } else if (isFacebookUrl(url)) {
            return false;
        } else {
            // Index into R.array.open_links_with_options: 0 Chrome Custom Tabs, 1 Browser,
            // 2 Swipe (the in-app browser).
            switch (UserPrefs.getOpenLinksWith(activity)) {
                case 0:
                    openCustomTab(activity, url);
                    break;
                case 1:
                    openOutside(activity, url);
                    break;
                default:
                    return false;
            }
        }
        // Every branch that handed the URL off ends here, so true means the WebView must not load
        // it.
        return true;
    }

    /**
     * The tab's toolbar takes the app's primary colour; it slides in from the right and out to the
     * right on exit.
     */
    private static void openCustomTab(BaseActivity activity, String url) {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(AppCustomizer.getColorPrimary(activity));
        intentBuilder.setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left);
        intentBuilder.setExitAnimations(activity, R.anim.slide_in_left, R.anim.slide_out_right);
        intentBuilder.setShowTitle(true);

        try {
            // With no app able to show the tab the error is only logged, so the click does nothing
            // visible.
            intentBuilder.build().launchUrl(activity, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    private static void openOutside(Context context, String url) {
        try {
            // ACTION_VIEW lets the system pick the app for the URL's scheme; on failure nothing is
            // shown, only logged.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * Links that act on the page itself (scripts, in-page anchors, likes, comments, sharing, the
     * composer) stay in the WebView that shows them.
     */
    private static boolean isPageAction(String url) {
        // All tests are case-sensitive prefix, suffix or substring checks; endsWith("#") catches
        // links whose target is a bare anchor.
        return url.startsWith("javascript") || url.startsWith("about:") || url.endsWith("#") || url.contains("like.php") || url.contains("/a/like") || url.contains("/a/comment.php") || url.contains("sharer") || url.contains("/composer/");
    }

    /**
     * Relative links get the m.facebook.com host. The l.facebook.com / lm.facebook.com redirect
     * wrapper is replaced by the link it carries in "u".
     */
    private static String unwrapUrl(String url) {
        if (url.startsWith("/")) {
            // A relative path gets the mobile host, so a later isFacebookUrl test passes for it.
            return "https://m.facebook.com" + url;
        }

        String host = Uri.parse(url).getHost();
        if (host != null && (host.equals("l.facebook.com") || host.equals("lm.facebook.com"))) {
            // getQueryParameter returns the u value decoded, so a percent-encoded target comes
            // back as a plain URL.
            String target = Uri.parse(url).getQueryParameter("u");
            if (target != null) {
                return target;
            }
        }
        // A wrapper without u comes back unchanged and is then routed as a facebook page.
        return url;
    }

    private static boolean isFacebookUrl(String url) {
        // A URL without a host, such as mailto:, yields null and is not a facebook URL.
        String host = Uri.parse(url).getHost();
        return isHostInDomain(host, "facebook.com") || isHostInDomain(host, "fb.com") || isHostInDomain(host, "fb.me") || isHostInDomain(host, "fbcdn.net");
    }

    /**
     * Exact domain or a subdomain of it: "m.facebook.com" is in "facebook.com", "xfacebook.com"
     * is not.
     */
    private static boolean isHostInDomain(String host, String domain) {
        if (host == null) {
            return false;
        }
        // Locale.ROOT keeps case mapping independent of the device language, so the comparison
        // works the same under any locale.
        String lowerHost = host.toLowerCase(Locale.ROOT);
        // The "." prefix requires a whole label: "m.fb.com" ends with ".fb.com" and matches,
        // "notfb.com" does not.
        return lowerHost.equals(domain) || lowerHost.endsWith("." + domain);
    }

    private static boolean isMessagesUrl(String url) {
        return url.contains("facebook.com/messages") || url.contains("messenger.com");
    }

    private static boolean isVideoUrl(String url) {
        // A video host prefix, an .mp4 anywhere in the URL or a video_redirect path each count;
        // the test is case-sensitive.
        return url.startsWith("https://video.") || url.startsWith("http://video.") || url.contains(".mp4") || url.contains("/video_redirect/");
    }

    /**
     * The video file of a video_redirect link ("src" parameter), else the URL itself.
     */
    private static String getVideoSource(String url) {
        if (url.contains("/video_redirect/")) {
            // The src value comes back decoded, so it is the direct file URL handed to the video
            // viewer.
            String src = Uri.parse(url).getQueryParameter("src");
            if (src != null) {
                return src;
            }
        }
        return url;
    }

    private static boolean isImageUrl(String url) {
        // Only the path is tested, so a query after the file name, as in ".../a.jpg?x=1", still
        // counts as an image; a URL with no path is not one.
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        path = path.toLowerCase(Locale.ROOT);
        return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif");
    }

    /**
     * The same photo page test the page clients use for OnPhotoPage.
     */
    private static boolean isPhotoPageUrl(String url) {
        // Any URL containing ?photoset is excluded even when it matches one of the other tests.
        return (url.contains("facebook.com/photo.php?") || url.contains("/photos/")) && !url.contains("?photoset");
    }

    /**
     * The photo viewer's comments link: the page shown, when it is a photo page, else null.
     */
    private static String getPhotoPageUrl(String currentUrl) {
        // The photo viewer's comments link points at the page only while a photo page is shown;
        // feeds and other pages give null.
        if (currentUrl != null && isPhotoPageUrl(currentUrl)) {
            return currentUrl;
        }
        return null;
    }
}
