/*
 * Web view client that shows a refresh spinner while a page loads, injects CSS into Facebook
 * pages, reports photo pages to an OnPhotoPageCheck and passes video URLs to the activity. It also
 * decides which links leave the current page through LinkUtils.handleKitKatSingleClicks, based on
 * whether the host activity is a WebViewActivity or a PeekActivity and on that activity's start
 * URL. onPageStarted resets the per-page resource counter that onLoadResource uses to limit
 * repeated injection.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartevia.studios.swipeforfacebookfree.interfaces.OnPhotoPageCheck;
import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.LinkUtils;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.CSSInjector;

public class PeekKitKatWebViewClient extends WebViewClient {
    private final BaseActivity activity;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final OnPhotoPageCheck onPhotoPageCheck;
    /**
     * Counts onLoadResource calls since the last page start and stops at 11: injection runs for
     * counts 0 to 4 and again at 10, which also ends the spinner.
     */
    private int timesInjected;

    public PeekKitKatWebViewClient(BaseActivity activity, SwipeRefreshLayout swipeRefreshLayout, OnPhotoPageCheck onPhotoPageCheck) {
        super();

        this.timesInjected = 0;
        this.activity = activity;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.onPhotoPageCheck = onPhotoPageCheck;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        view.setBackgroundColor(AppCustomizer.getColorBg(activity));

        timesInjected = 0;

        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);

        // Earlier history entries are dropped on the language settings page.
        if (url.contains("facebook.com/settings/language"))
            view.clearHistory();

        // Photo pages are URLs with "/photos/" or "facebook.com/photo.php?" that don't contain
        // "?photoset".
        onPhotoPageCheck.OnPhotoPage((url.contains("facebook.com/photo.php?") || url.contains("/photos/")) && !url.contains("?photoset"));

        if (url.contains("facebook.com"))
            CSSInjector.injectWhenFinished(view, url);

        LinkUtils.handleMessagingClient(activity, view.getSettings(), url, swipeRefreshLayout);

        // In a WebViewActivity, each URL other than the start page is handed off, except message,
        // search and compose pages; in a PeekActivity this happens only when it was opened full
        // screen.
        if (activity instanceof WebViewActivity && ((WebViewActivity) activity).urlToLoad != null) {

            if (!url.endsWith("soft=messages") && !url.endsWith("soft=search") && !url.contains("compose"))
                if (!LinkUtils.urlMatches(((WebViewActivity) activity).urlToLoad, url))
                    LinkUtils.handleKitKatSingleClicks(activity, view, url, true);

        } else if (activity instanceof PeekActivity && ((PeekActivity) activity).urlToLoad != null && activity.getIntent().getBooleanExtra("fullscreen", false))
            if (!LinkUtils.urlMatches(((PeekActivity) activity).urlToLoad, url))
                LinkUtils.handleKitKatSingleClicks(activity, view, url, true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if (url.contains("facebook.com"))
            CSSInjector.injectWhenFinished(view, url);

        // On the search redirect start page with no back history, the page script clicks the
        // search button.
        if (activity instanceof WebViewActivity && !view.canGoBack() && ((WebViewActivity) activity).urlToLoad.equals("https://m.facebook.com/search?_rdr"))
            view.loadUrl("javascript:document.querySelector('#search_jewel > a').click();");

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (view.getUrl() != null && view.getUrl().contains(".facebook.com")) {

            if (timesInjected < 5 || timesInjected == 10) {

                CSSInjector.injectWhileLoading(activity, view);
                CSSInjector.injectTheme(activity, view);

                if (activity instanceof PeekActivity && activity.getIntent().getBooleanExtra("comments", false))
                    CSSInjector.injectForComments(view);
            }

            if (url.contains("sharer"))
                CSSInjector.injectWhenFinished(view, url);

            // For a video resource, a leading video_redirect prefix is stripped so only its src
            // value remains, and the WebView steps back off the redirect page. The URL then goes
            // to onVideo, and a script pauses and removes the first video element so the page
            // doesn't play it too.
            if ((url.startsWith("https://video.") || url.startsWith("http://video.") || url.contains(".mp4"))) {
                if (url.contains("https://m.facebook.com/video_redirect/?src=")) {
                    url = url.replace("https://m.facebook.com/video_redirect/?src=", "");
                    view.goBack();
                }
                activity.onVideo(url);

                view.loadUrl("javascript: var elements = document.getElementsByTagName('video'); elements[0].pause(); elements[0].src=\"\"; elements[0].load(); elements[0].parentNode.removeChild(elements[0]);");
            }
        }

        if (timesInjected == 10)
            swipeRefreshLayout.setRefreshing(false);

        if (timesInjected <= 10)
            timesInjected++;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);

        if (url.contains("facebook.com"))
            CSSInjector.injectWhileLoading(activity, view);

        if (activity instanceof WebViewActivity && !view.canGoBack() && ((WebViewActivity) activity).urlToLoad.equals("https://m.facebook.com/search?_rdr"))
            view.loadUrl("javascript:document.querySelector('#search_jewel > a').click();");
    }

    /**
     * Returning false lets the WebView load the URL itself; a non-fullscreen PeekActivity keeps
     * every load. Otherwise URLs that don't match the start URL go to handleKitKatSingleClicks,
     * whose result decides whether the load is taken over.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (activity instanceof WebViewActivity && ((WebViewActivity) activity).urlToLoad != null) {
            if (url.endsWith("soft=messages") || url.endsWith("soft=search") || url.contains("compose")) {
                return false;
            } else if (activity instanceof WebViewActivity && !LinkUtils.urlMatches(((WebViewActivity) activity).urlToLoad, url))
                return LinkUtils.handleKitKatSingleClicks(activity, view, url, false);

        } else if (activity instanceof PeekActivity && ((PeekActivity) activity).urlToLoad != null) {
            if (!activity.getIntent().getBooleanExtra("fullscreen", false))
                return false;
            else if (!LinkUtils.urlMatches(((PeekActivity) activity).urlToLoad, url))
                return LinkUtils.handleKitKatSingleClicks(activity, view, url, false);
        }

        return false;
    }
}
