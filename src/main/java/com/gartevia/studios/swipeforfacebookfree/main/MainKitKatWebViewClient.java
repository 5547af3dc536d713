/*
 * Drives the main web view. It injects CSS at page start, on resource loads, when the page becomes
 * visible and when it finishes, and keeps the pull-to-refresh spinner in step with loading. Links
 * that leave the original page go to LinkUtils. While resources load, it passes the text of each
 * header count element to a window.BADGE object in the page and hands video resources to the
 * activity's onVideo. It writes the activity's lastUrl and consumes its clearHistory flag.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.LinkUtils;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.CSSInjector;

public class MainKitKatWebViewClient extends WebViewClient {

    private final BaseMainActivity activity;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final String origUrl;
    /**
     * Counts resource loads since the last onPageStarted; it caps repeat injections and stops
     * rising at 11.
     */
    private int timesInjected = 0;

    public MainKitKatWebViewClient(BaseMainActivity activity, SwipeRefreshLayout swipeRefreshLayout, String origUrl) {
        this.activity = activity;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.origUrl = origUrl;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        CSSInjector.injectWhenFinished(view, url);

        // The URL goes to LinkUtils when it is not a login page, differs from origUrl or carries
        // ref=bookmarks, and is not a home, friends center, notifications, settings or soft= tab
        // page unless it carries ref=bookmarks. A groups link therefore goes on, and so does
        // notifications with ref=bookmarks, but plain notifications does not.
        if (!url.contains("login.php") && (!LinkUtils.urlMatches(origUrl, url) || url.contains("ref=bookmarks")) && (!(url.contains("home.php") || url.contains("facebook.com/home.php") || url.contains("facebook.com/friends/center") ||
                url.contains("facebook.com/notifications") || url.contains("facebook.com/settings") ||
                url.contains("soft=requests") || url.contains("soft=notifications") ||
                url.contains("soft=bookmarks")) || url.contains("ref=bookmarks"))) {
            LinkUtils.handleKitKatSingleClicks(activity, view, url, true);
        }
        // Recorded on every history change, whether the URL was handed on or not.
        activity.lastUrl = url;

    }


    @Override
    public void onPageFinished(WebView view, String url) {
        CSSInjector.injectWhenFinished(view, url);

        // On a settings page, a script clicks the bookmarks jewel link; onPageCommitVisible does
        // the same.
        if (url.contains("facebook.com/settings")) {
            view.loadUrl("javascript:" +
                    "document.querySelector(\"#bookmarks_jewel > a\").click();");
        }

        // Consumed here, so only the first load to finish after the flag is set drops the back
        // stack.
        if (activity.clearHistory) {
            view.clearHistory();
            activity.clearHistory = false;
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onPageCommitVisible(final WebView view, String url) {
        super.onPageCommitVisible(view, url);
        CSSInjector.injectWhileLoading(activity, view);

        if (url.contains("facebook.com/settings")) {
            view.loadUrl("javascript:" +
                    "document.querySelector(\"#bookmarks_jewel > a\").click();");
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The view takes the theme's background colour as soon as a page starts.
        view.setBackgroundColor(AppCustomizer.getColorBg(activity));


        // Resetting the counter turns injection back on for the new page.
        timesInjected = 0;
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onLoadResource(WebView view, String url) {

        // Injects on resources 0 to 4 and once more at 10, which also stops the spinner. The
        // counter then sits at 11 until the next page start.
        if (timesInjected < 5 || timesInjected == 10) {
            CSSInjector.injectWhileLoading(activity, view);
            CSSInjector.injectTheme(activity, view);

            if (timesInjected == 10) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        // Badge counts are re-read on every resource load once the view has a URL, passing the
        // first _59tg element's text under each jewel.
        if (view.getUrl() != null) {
            view.loadUrl("javascript:window.BADGE.processFeedCount(document.getElementById('feed_jewel').getElementsByClassName('_59tg')[0].innerText);");
            view.loadUrl("javascript:window.BADGE.processFriendsCount(document.getElementById('requests_jewel').getElementsByClassName('_59tg')[0].innerText);");
            view.loadUrl("javascript:window.BADGE.processMessagesCount(document.getElementById('messages_jewel').getElementsByClassName('_59tg')[0].innerText);");
            view.loadUrl("javascript:window.BADGE.processNotifCount(document.getElementById('notifications_jewel').getElementsByClassName('_59tg')[0].innerText);");
        }

        // A resource on a video. host or containing .mp4 goes to onVideo. A video_redirect URL
        // first has its prefix stripped and the view steps back. The first video element is then
        // paused, emptied and removed.
        if (url.startsWith("https://video.") || url.startsWith("http://video.") || url.contains(".mp4")) {
            if (url.contains("https://m.facebook.com/video_redirect/?src=")) {
                url = url.replace("https://m.facebook.com/video_redirect/?src=", "");
                view.goBack();
            }
            activity.onVideo(url);
            view.loadUrl("javascript: var elements = document.getElementsByTagName('video'); elements[0].pause(); elements[0].src=\"\"; elements[0].load(); elements[0].parentNode.removeChild(elements[0]);");

        }

        if (timesInjected <= 10) {
            timesInjected++;
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Same test as doUpdateVisitedHistory, but here LinkUtils decides whether the load is
        // overridden; all other URLs load in the view.
        if (!url.contains("login.php") && (!LinkUtils.urlMatches(origUrl, url) || url.contains("ref=bookmarks")) && (!(url.contains("home.php") || url.contains("facebook.com/home.php") || url.contains("facebook.com/friends/center") ||
                url.contains("facebook.com/notifications") || url.contains("facebook.com/settings") ||
                url.contains("soft=requests") || url.contains("soft=notifications") ||
                url.contains("soft=bookmarks")) || url.contains("ref=bookmarks"))) {
            return LinkUtils.handleKitKatSingleClicks(activity, view, url, false);
        }

        return false;
    }
}
