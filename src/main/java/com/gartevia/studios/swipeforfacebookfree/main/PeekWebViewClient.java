/*
 * Drives the WebView of a BaseActivity screen that shows Facebook pages. It shows the
 * SwipeRefreshLayout spinner while a page loads, reapplies CSS through CSSInjector at several load
 * stages, and reports photo pages to an OnPhotoPageCheck listener. When the hosting activity is a
 * WebViewActivity or PeekActivity with a urlToLoad, navigation to a URL that LinkUtils.urlMatches
 * does not match is passed to LinkUtils.handlePeekActivitySingleClicks: shouldOverrideUrlLoading
 * passes false and doUpdateVisitedHistory passes true. The timesInjected counter is shared across
 * callbacks: onPageStarted resets it to zero and onLoadResource counts resources against it to
 * limit CSS injection per page.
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PeekWebViewClient extends WebViewClient {

    private final BaseActivity activity;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final OnPhotoPageCheck onPhotoPageCheck;
    /**
     * Counts resources seen by onLoadResource since the last onPageStarted; it climbs to 11 and
     * stays there.
     */
    private int timesInjected = 0;

    public PeekWebViewClient(BaseActivity activity, SwipeRefreshLayout swipeRefreshLayout, OnPhotoPageCheck onPhotoPageCheck) {
        super();
        this.activity = activity;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.onPhotoPageCheck = onPhotoPageCheck;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        view.setBackgroundColor(AppCustomizer.getColorBg(activity));
        // Reset so the next page gets its early CSS injections again in onLoadResource.
        timesInjected = 0;
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);

        // wipe the history when the language settings page is reached
        if (url.contains("facebook.com/settings/language")) {
            view.clearHistory();
        }
        // report whether the current page is a photo page
        onPhotoPageCheck.OnPhotoPage((url.contains("facebook.com/photo.php?") || url.contains("/photos/")) && !url.contains("?photoset"));

        // inject css on facebook.com pages
        if (url.contains("facebook.com")) {
            CSSInjector.injectWhenFinished(view, url);
        }

        LinkUtils.handleMessagingClient(activity, view.getSettings(), url, swipeRefreshLayout);

        // Navigation inside the messages section is left alone when urlToLoad is itself a messages
        // URL; any other URL that does not match urlToLoad goes to handlePeekActivitySingleClicks.
        if (activity instanceof WebViewActivity && ((WebViewActivity) activity).urlToLoad != null) {
            if (!(url.contains("messages") && ((WebViewActivity) activity).urlToLoad.contains("messages"))) {

                // While the requested page is a search, false is passed as long as the current URL
                // still contains search, and true once it has left search.
                if (((WebViewActivity) activity).urlToLoad.contains("search")) {
                    if (url.contains("search"))
                        activity.toggleShareToolbar(false);
                    else
                        activity.toggleShareToolbar(true);
                }

                if (!LinkUtils.urlMatches(((WebViewActivity) activity).urlToLoad, url)) {
                    LinkUtils.handlePeekActivitySingleClicks((WebViewActivity) activity, view, url, true);
                }
            }
        } else if (activity instanceof PeekActivity && ((PeekActivity) activity).urlToLoad != null) {
            // For PeekActivity the redirect only happens in fullscreen mode, the same condition
            // shouldOverrideUrlLoading checks.
            if (activity.getIntent().getBooleanExtra("fullscreen", false)) {
                if (!LinkUtils.urlMatches(((PeekActivity) activity).urlToLoad, url)) {
                    LinkUtils.handlePeekActivitySingleClicks((PeekActivity) activity, view, url, true);
                }
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // inject css again once a facebook.com page has finished loading
        if (url.contains("facebook.com")) {
            CSSInjector.injectWhenFinished(view, url);
        }

        // canGoBack being false means the WebView is still on its first entry, so the search jewel
        // is clicked only on the initial search redirect page, not after the user has navigated.
        if (activity instanceof WebViewActivity && !view.canGoBack() && "https://m.facebook.com/search?_rdr".equals(((WebViewActivity) activity).urlToLoad)) {
            view.loadUrl("javascript:document.querySelector('#search_jewel > a').click();");
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (view.getUrl() != null && view.getUrl().contains(".facebook.com")) {
            // Trace of the counter: resources 0 to 4 inject, 5 to 9 skip, and 10 injects once more
            // and stops the spinner below. After that the counter stays at 11 and nothing more is
            // injected until the next onPageStarted. The counter advances even when the page is
            // not on .facebook.com.
            if (timesInjected < 5 || timesInjected == 10) {
                CSSInjector.injectWhileLoading(activity, view);
                CSSInjector.injectTheme(activity, view);
                if (activity instanceof PeekActivity && activity.getIntent().getBooleanExtra("comments", false)) {
                    CSSInjector.injectForComments(view);
                }
            }
            if (url.contains("sharer")) {
                CSSInjector.injectWhenFinished(view, url);
            }

            // handle the video urls...
            if (url.startsWith("https://video.") || url.startsWith("http://video.") || url.contains(".mp4")) {
                // Strip the redirect prefix and decode the src value so onVideo gets the source
                // URL, and step back off the redirect page.
                if (url.contains("https://m.facebook.com/video_redirect/?src=")) {
                    try {
                        url = URLDecoder.decode(url.replace("https://m.facebook.com/video_redirect/?src=", ""), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    view.goBack();
                }

                activity.onVideo(url);
                // After the URL is handed to onVideo, the script pauses, empties and removes only
                // the first video element on the page.
                view.loadUrl("javascript: var elements = document.getElementsByTagName('video'); elements[0].pause(); elements[0].src=\"\"; elements[0].load(); elements[0].parentNode.removeChild(elements[0]);");
            }
        }
        // Stops the spinner on the eleventh resource even if onPageFinished has not fired yet.
        if (timesInjected == 10) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Capping at 11 stops the value from overflowing and from reaching 10 a second time on
        // long pages.
        if (timesInjected <= 10) {
            timesInjected++;
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        // Injects as soon as the page becomes visible, before onPageFinished injects again.
        if (url.contains("facebook.com")) {
            CSSInjector.injectWhileLoading(activity, view);
        }

        if (activity instanceof WebViewActivity && !view.canGoBack() && "https://m.facebook.com/search?_rdr".equals(((WebViewActivity) activity).urlToLoad)) {
            view.loadUrl("javascript:document.querySelector('#search_jewel > a').click();");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself. Only a mismatch with urlToLoad
        // defers to handlePeekActivitySingleClicks, whose return value decides whether the WebView
        // skips the load.
        if (activity instanceof WebViewActivity && ((WebViewActivity) activity).urlToLoad != null) {
            if (url.contains("messages") && ((WebViewActivity) activity).urlToLoad.contains("messages")) {
                return false;
            } else if (!LinkUtils.urlMatches(((WebViewActivity) activity).urlToLoad, url)) {
                return LinkUtils.handlePeekActivitySingleClicks((WebViewActivity) activity, view, url, false);
            }
        } else if (activity instanceof PeekActivity && ((PeekActivity) activity).urlToLoad != null) {
            // A PeekActivity that is not fullscreen loads every link in place.
            if (!activity.getIntent().getBooleanExtra("fullscreen", false)) {
                return false;
            } else if (!LinkUtils.urlMatches(((PeekActivity) activity).urlToLoad, url)) {
                return LinkUtils.handlePeekActivitySingleClicks((PeekActivity) activity, view, url, false);
            }
        }

        return false;
    }

}
