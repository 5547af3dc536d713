/*
 * Steers the in-app browser's WebView. It decides which links leave the view, injects styling and
 * scripts as pages and their resources load, and shows the view and stops the refresh spinner once
 * a page is far enough along. The loaded flag links the callbacks: onPageStarted clears it,
 * onLoadResource or onPageFinished sets it, and handleUrl passes links to LinkHandler only while
 * it is set. Behaviour beyond plain loading applies only when the host activity is a
 * WebViewActivity.
 */
package com.gartevia.studios.swipeforfacebook.webclient;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.support.v4.widget.SwipeRefreshLayout;

import com.gartevia.studios.swipeforfacebook.activities.BaseActivity;
import com.gartevia.studios.swipeforfacebook.activities.WebViewActivity;
import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;
import com.gartevia.studios.swipeforfacebook.links.LinkHandler;

/**
 * Per-page state: loaded and resourceCount are reset in onPageStarted, while firstPageFinished
 * stays true for the rest of this client's life.
 */
public class BrowserWebViewClient extends WebViewClient {

    /**
     * The host screen, which supplies the debug flag, the theme colours, the header and the search
     * bar that this client reads and drives.
     */
    private final BaseActivity activity;
    private final SwipeRefreshLayout refreshLayout;
    private boolean loaded = false;
    /**
     * Public, so other code can read whether any page has finished yet.
     */
    public boolean firstPageFinished = false;
    private int resourceCount = 0;

    public BrowserWebViewClient(BaseActivity activity, SwipeRefreshLayout refreshLayout) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }

    /**
     * Returns true when the link was taken over (photo viewer, story exit or link handler) and
     * false to let the view load it.
     */
    private boolean handleUrl(final WebView view, String url) {
        if (url == null) {
            // A null URL is left to the view.
            return false;
        }

        if (activity.debugLogging) {
            AppSettings.writeDebugLog(activity, "(handleUrl) " + url);
        }

        // Relative links are resolved against the mobile site
        if (!LinkHandler.isExternalScheme(url)) {
            url = "https://m.facebook.com" + url;
        }

        // Checked before the story and messages rules, so photo links are taken over in every
        // activity type.
        if (LinkHandler.handleFullSizePhoto(activity, view, url)) {
            return true;
        }

        // detect if we are dealing with a story or not
        if (activity instanceof WebViewActivity) {
            // Leaving a story for a non-story link closes the activity and cancels that
            // navigation.
            if (((WebViewActivity) activity).currentUrl.contains("/story/view") || ((WebViewActivity) activity).currentUrl.contains("/stories/view")) {
                if (!url.contains("/story/view") && !url.contains("/stories/view")) {
                    ((WebViewActivity) activity).exitWithAnimation();
                    return true;
                }
            }

            // only message threads are handed over once the page has loaded
            if (url.contains("messages")) {
                // e.g. ".../messages/thread/123" goes to the handler once the page has loaded,
                // while ".../messages/" always loads in place.
                if (url.contains("messages/read/") || url.contains("messages/thread/")) {
                    // Before the page has loaded, navigation such as initial redirects stays in
                    // the view.
                    if (loaded) {
                        return LinkHandler.shouldOverrideUrl(activity, view, url);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                // A link that isSameLink matches with the current page, or any link while
                // currentUrl is null, loads in place.
                if (((WebViewActivity) activity).currentUrl != null && !LinkHandler.isSameLink(((WebViewActivity) activity).currentUrl, url)) {
                    if (loaded) {
                        return LinkHandler.shouldOverrideUrl(activity, view, url);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }

        // Other activity types load every link in the view.
        return false;
    }

    /**
     * Both overloads go through handleUrl. Returning true means the link was handled, so the view
     * does not load it.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The API 24 entry point turns the request's Uri into a string, so both overloads share
        // one rule.
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        return handleUrl(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // After the language settings page, back navigation cannot reach earlier pages.
        if (url.contains("facebook.com/settings/language")) {
            view.clearHistory();
        }
        // Styles are re-applied on every history update within the site, not only when a page
        // finishes.
        if (url.contains("facebook.com")) {
            WebPageInjector.applyUrlCss(view, url);
            WebPageInjector.applyVideoStyle(view);
            WebPageInjector.injectTextAreaResize(view);
        }
        // Applied for every URL, not only the site's pages.
        LinkHandler.applyUserAgent(activity, view.getSettings(), url);

        if (activity instanceof WebViewActivity) {
            if (((WebViewActivity) activity).currentUrl != null) {

                // Moving between messages pages returns early, which also skips the search bar
                // update and the debug log below.
                if (url.contains("messages") && ((WebViewActivity) activity).currentUrl.contains("messages")) {
                    return;
                }
                // The search bar is touched only when the current page is a search page: false if
                // the new URL is also a search page, true if it leaves search.
                if (((WebViewActivity) activity).currentUrl.contains("search")) {
                    if (url.contains("search")) {
                        activity.updateSearchBar(false);
                    } else {
                        activity.updateSearchBar(true);
                    }
                }
            }
        }

        if (activity.debugLogging) {
            AppSettings.writeDebugLog(activity, "(doUpdateHistory) " + url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Only apply styles on .facebook.com pages
        if (view.getUrl() != null && view.getUrl().contains(".facebook.com")) {
            // The counter runs from 0 to 11 and then stops. Styles are applied for the first five
            // resources and once more at the eleventh, where the click handler is also injected
            // once per page.
            if (resourceCount < 5 || resourceCount == 10) {
                WebPageInjector.applyWebTheme(activity, view);
                WebPageInjector.applyTheme(activity, view);

                if (resourceCount == 10) {
                    WebPageInjector.injectClickHandler(view);
                }
            }

            // A sharer resource gets the CSS for the resource URL, not for the page URL.
            if (url.contains("sharer")) {
                WebPageInjector.applyUrlCss(view, url);
            }

            // view.getUrl is the page's URL and url is the resource's, so the thread list is sent
            // for a messages page whichever resource triggers this.
            if (!loaded && view.getProgress() > 60 && LinkHandler.isMessagesPage(view.getUrl())) {
                WebPageInjector.sendThreadList(view);
            }
        }

        // The cap stops the count at 11, so the test for 10 above can match only once per page.
        if (resourceCount <= 10) {
            resourceCount++;
        }

        // Reveals the page once progress passes 60 instead of waiting for onPageFinished. This
        // block must stay after the thread-list step above, which also needs loaded to be false,
        // so that step runs at most once per page load.
        if (!loaded && view.getProgress() > 60) {
            // Progress is read from the view, so a resource from any host can trigger the reveal,
            // not only pages of the site.
            view.setVisibility(View.VISIBLE);
            refreshLayout.setBackground(null);
            refreshLayout.setRefreshing(false);
            loaded = true;
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        if (url.contains("facebook.com")) {
            WebPageInjector.applyWebTheme(activity, view);
            // Resets the scroll so the new page is shown from its top.
            view.scrollTo(0, 0);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (url.contains("facebook.com")) {
            // The click handler is injected for every finished site page, besides the
            // once-per-page injection in onLoadResource, so a page with fewer than eleven
            // resources, which never reaches count 10, still gets it.
            WebPageInjector.applyUrlCss(view, url);

            WebPageInjector.injectClickHandler(view);

            // Only the first finished page clears history, so back navigation cannot return to
            // anything loaded before it.
            if (!firstPageFinished) {
                view.clearHistory();
            }
        }

        // Runs for every host, so a page outside the site still stops the refresh spinner and is
        // shown.
        loaded = true;
        firstPageFinished = true;
        // make sure to display webview anyway, to show a blank page at least
        view.setVisibility(View.VISIBLE);
        refreshLayout.setBackground(null);
        refreshLayout.setRefreshing(false);

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Until loaded turns true again, handleUrl lets every link load in place instead of
        // passing it to the link handler.
        loaded = false;
        // Paints the view in the palette's background slot while the new page loads.
        view.setBackgroundColor(Color.parseColor(activity.themeColors[8]));
        // Restarts the count so the early style passes in onLoadResource run again for the new
        // page.
        resourceCount = 0;
        // The spinner is stopped again by onLoadResource once progress passes 60, or by
        // onPageFinished.
        refreshLayout.setRefreshing(true);

        // Pull-to-refresh is only switched on once the header has a laid-out height. It is never
        // switched off here.
        if (activity.headerLayout != null && activity.headerLayout.getHeight() > 0) {
            refreshLayout.setEnabled(true);
        }

    }
}
