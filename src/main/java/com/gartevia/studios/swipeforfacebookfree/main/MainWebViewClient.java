/*
 * Runs a WebView's page lifecycle for a host that is either MainActivity or LiteActivity. It sends
 * selected link navigations to LinkUtils, keeps the host's lastUrl and clearHistory fields in
 * step, re-applies CSSInjector styles at several stages, and drives the pull-to-refresh spinner.
 * onPageStarted resets the injection counter and starts the spinner. onLoadResource injects styles
 * on early resource loads, feeds unread counts to the page's BADGE object and hands video URLs to
 * the host. onPageFinished stops the spinner. A host of any other activity type still gets styling
 * and the spinner, but no link routing, URL tracking, history clearing or video hand-off.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.LinkUtils;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.CSSInjector;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MainWebViewClient extends WebViewClient {

    private final AppCompatActivity activity;
    private final SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The URL this client was built for; when LinkUtils.urlMatches finds a navigation matching it,
     * the link stays in this WebView unless it carries ref=bookmarks.
     */
    private final String origUrl;
    /**
     * Counts onLoadResource calls since the last onPageStarted and stops at 11; its value decides
     * which resource loads trigger style injection.
     */
    private int timesInjected = 0;

    public MainWebViewClient(AppCompatActivity activity, SwipeRefreshLayout swipeRefreshLayout, String origUrl) {
        this.activity = activity;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.origUrl = origUrl;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        CSSInjector.injectWhenFinished(view, url);

        // A URL goes to LinkUtils only if it is not a login.php page, and it differs from origUrl
        // or carries ref=bookmarks, and it is none of the home, friends, notifications, settings
        // or soft= tab pages unless ref=bookmarks overrides that. A login.php URL is never routed,
        // whatever else it contains.
        if (!url.contains("login.php") && (!LinkUtils.urlMatches(origUrl, url) || url.contains("ref=bookmarks"))
                && (!(url.contains("home.php") || url.contains("facebook.com/home.php") || url.contains("facebook.com/friends/center") || url.contains("facebook.com/notifications") || url.contains("facebook.com/settings")  || url.contains("soft=requests") || url.contains("soft=notifications") || url.contains("soft=bookmarks")) || url.contains("ref=bookmarks"))) {

            if (activity instanceof MainActivity) {
                LinkUtils.handleSingleClicks((MainActivity) activity, view, url, true);
            } else if (activity instanceof LiteActivity) {
                LinkUtils.handleSingleClicks((LiteActivity) activity, view, url, true);
            }
        }

        // Recorded on every history update, whether or not the link was routed above.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).lastUrl = url;
        } else if (activity instanceof LiteActivity) {
            ((LiteActivity) activity).lastUrl = url;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {


        CSSInjector.injectWhenFinished(view, url);
        // On the settings page, a script clicks the bookmarks jewel link; onPageCommitVisible runs
        // the same click, so it can fire twice in one load.
        if (url.contains("facebook.com/settings")) {
            view.loadUrl("javascript:document.querySelector(\"#bookmarks_jewel > a\").click();");
        }
        if (activity instanceof MainActivity) {
            // clearHistory is a one-shot flag on the host: the first page to finish after it is
            // set wipes the back/forward list, and resetting the flag lets later pages build
            // history again.
            if (((MainActivity) activity).clearHistory) {
                view.clearHistory();
                ((MainActivity) activity).clearHistory = false;
            }
        } else if (activity instanceof LiteActivity) {
            if (((LiteActivity) activity).clearHistory) {
                view.clearHistory();
                ((LiteActivity) activity).clearHistory = false;
            }
        }
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        CSSInjector.injectWhileLoading(activity, view);

        if (url.contains("facebook.com/settings")) {
            view.loadUrl("javascript:document.querySelector(\"#bookmarks_jewel > a\").click();");
        }


    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Paints the theme background before content arrives and zeroes timesInjected, so the next
        // resource loads inject styles again.
        view.setBackgroundColor(AppCustomizer.getColorBg(activity));
        timesInjected = 0;
        swipeRefreshLayout.setRefreshing(true);
    }


    @Override
    public void onLoadResource(WebView view, String url) {
        // Injection runs at counter values 0 to 4 and again at 10. Trace: the first five resource
        // loads inject, loads six to ten skip, and the eleventh injects and stops the spinner.
        // After that the counter stays at 11 until the next onPageStarted.
        if (timesInjected < 5 || timesInjected == 10) {
            CSSInjector.injectWhileLoading(activity, view);
            CSSInjector.injectTheme(activity, view);

            if (timesInjected == 10) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        // Skipped while the WebView has no current URL. Each script reads the text of the first
        // _59tg element inside one jewel and passes it to the matching BADGE method, and this
        // repeats on every resource load.
        if (view.getUrl() != null) {
            view.loadUrl("javascript:window.BADGE.processFeedCount(document.getElementById('feed_jewel').getElementsByClassName('_59tg')[0].innerText);");
            view.loadUrl("javascript:window.BADGE.processFriendsCount(document.getElementById('requests_jewel').getElementsByClassName('_59tg')[0].innerText);");
            view.loadUrl("javascript:window.BADGE.processMessagesCount(document.getElementById('messages_jewel').getElementsByClassName('_59tg')[0].innerText);");
            view.loadUrl("javascript:window.BADGE.processNotifCount(document.getElementById('notifications_jewel').getElementsByClassName('_59tg')[0].innerText);");
        }

        if (url.startsWith("https://video.") || url.startsWith("http://video.") || url.contains(".mp4")) {
            // Strips the redirect prefix and decodes the src value so onVideo gets the video's
            // URL, and moves the view back off the redirect page.
            if (url.contains("https://m.facebook.com/video_redirect/?src=")) {
                try {
                    url = URLDecoder.decode(url.replace("https://m.facebook.com/video_redirect/?src=", ""), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                view.goBack();
            }
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).onVideo(url);
            } else if (activity instanceof LiteActivity) {
                ((LiteActivity) activity).onVideo(url);
            }
            // After the hand-off, stops, empties and detaches the first video element in the page.
            view.loadUrl("javascript: var elements = document.getElementsByTagName('video'); elements[0].pause(); elements[0].src=\"\"; elements[0].load(); elements[0].parentNode.removeChild(elements[0]);");
        }


        // The cap holds the counter at 11, so the injection slot at 10 fires only once per page.
        if (timesInjected <= 10) {
            ++timesInjected;
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Uses the same routing test as doUpdateVisitedHistory, but here LinkUtils's return value
        // is this method's result. Any other URL, or a host that is neither activity type, returns
        // false.
        if (!url.contains("login.php") && (!LinkUtils.urlMatches(origUrl, url) || url.contains("ref=bookmarks"))
                && (!(url.contains("home.php") || url.contains("facebook.com/home.php") || url.contains("facebook.com/friends/center") || url.contains("facebook.com/notifications") || url.contains("facebook.com/settings")  || url.contains("soft=requests") || url.contains("soft=notifications") || url.contains("soft=bookmarks")) || url.contains("ref=bookmarks"))) {

            if (activity instanceof MainActivity) {
                return LinkUtils.handleSingleClicks((MainActivity) activity, view, url, false);
            } else if (activity instanceof LiteActivity) {
                return LinkUtils.handleSingleClicks((LiteActivity) activity, view, url, false);
            }
        }

        return false;
    }

}
