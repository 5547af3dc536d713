/*
 * Builds a tab's WebView in code inside a SwipeRefreshLayout and ties it to the host MainActivity,
 * whose clearHistory and nextUrl fields it writes. Two flags gate the first load. shouldLoad
 * records that the tab was asked to load, and isLoaded records that a request actually went out,
 * so setShouldLoad and onCreateView load the page once, whichever of them runs first. The
 * navigation methods keep the activity's nextUrl in step with the WebView's back/forward list, so
 * the forward action knows where it leads.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;

import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.LinkUtils;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.BadgeJavascriptInterfaces;
import com.gartevia.studios.swipeforfacebookfree.webviewhelpers.NestedWebView;

/**
 * One tab of MainActivity's pager: a WebView inside a SwipeRefreshLayout, set up like
 * LiteActivity's single WebView. The tab link is loaded once, after setShouldLoad() (or at once
 * when all tabs are set to load), as soon as the view exists. Until onCreateView runs, webView and
 * view are null.
 */
public class WebViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Public so the host can reach it directly; a new WebView replaces it each time the view is
     * re-created.
     */
    public NestedWebView webView;
    /**
     * The fragment's root, shown and hidden by PagerAdapterWebView.onTabSelected.
     */
    public View view;

    private SwipeRefreshLayout refreshLayout;
    private MainActivity activity;

    private int position;
    private String htmlLink;
    /**
     * shouldLoad is never reset, so a re-created view of a tab that was already selected loads
     * again; isLoaded is reset in onCreateView and set only when a request went out.
     */
    private boolean shouldLoad = false;
    private boolean isLoaded = false;

    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setHtmlLink(String htmlLink) {
        this.htmlLink = htmlLink;
    }

    /**
     * Called when the tab is built (home) or selected. Loads the tab link the first time, or
     * later in onCreateView if the view does not exist yet. The tab becomes the current one, so
     * the activity's nextUrl is set from this tab's forward history.
     */
    public void setShouldLoad() {
        shouldLoad = true;

        if (webView != null) {
            if (!isLoaded) {
                loadPage();
            }

            WebBackForwardList history = webView.copyBackForwardList();
            // Example: with history A, B, C and B current, the index is 1 and next is 2 < 3, so
            // nextUrl is C; with C current, next is 3, so nextUrl is null.
            int next = history.getCurrentIndex() + 1;
            // activity is non-null here because onCreateView sets it before it creates webView.
            activity.nextUrl = next < history.getSize() ? history.getItemAtIndex(next).getUrl() : null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means this fragment works only inside MainActivity; any other host fails with a
        // ClassCastException.
        activity = (MainActivity) getActivity();
        // A new WebView has loaded nothing yet.
        isLoaded = false;

        refreshLayout = new SwipeRefreshLayout(activity);
        refreshLayout.setColorSchemeColors(AppCustomizer.getColorPrimaryDark(activity));
        refreshLayout.setOnRefreshListener(this);

        webView = new NestedWebView(activity);
        webView.setBackgroundColor(AppCustomizer.getColorBg(activity));
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        refreshLayout.addView(webView);

        Helpers.setUpWebViewSettings(activity, webView.getSettings());

        // The client gets the refresh layout and the tab link, and the chrome client is an inner
        // class bound to this MainActivity instance.
        webView.setWebViewClient(new MainWebViewClient(activity, refreshLayout, htmlLink));
        webView.setWebChromeClient(activity.new MyWebChromeClient());

        // The peek preference is read once here, so changing it affects only views created
        // afterwards.
        if (UserPrefs.getIsPeekEnabled(activity)) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return LinkUtils.handleLongClicks(activity, webView);
                }
            });
        }

        // Page scripts reach BadgeJavascriptInterfaces through the global name BADGE.
        webView.addJavascriptInterface(new BadgeJavascriptInterfaces(activity), "BADGE");

        view = refreshLayout;

        // "Load all tabs" loads every tab as it is built, not only the selected one.
        if (shouldLoad || UserPrefs.getIsLoadAllTabsEnabled(activity)) {
            loadPage();
        }

        return view;
    }

    /**
     * Loads the tab link again as the only history entry (MainWebViewClient clears the history
     * when the page finishes).
     */
    public void loadPage() {
        String link = htmlLink;

        if (link != null) {
            // The flag is set even when loadUrl then finds no network; with a null htmlLink
            // nothing happens and isLoaded stays false.
            activity.clearHistory = true;

            loadUrl(link);
        }
    }

    /**
     * Offline, nothing is loaded and Helpers.isNetworkAvailable shows its snackbar.
     */
    public void loadUrl(String url) {
        // Settings are refreshed before each load, so preference changes such as image blocking
        // apply to the new page.
        Helpers.updateWebViewSettings(activity, webView.getSettings());

        if (Helpers.isNetworkAvailable(activity)) {
            webView.loadUrl(url);
            // Set only after a request went out, so an offline attempt leaves the tab to be loaded
            // again on the next setShouldLoad.
            isLoaded = true;
        }
    }

    /**
     * True if the WebView went back. The page left becomes the activity's nextUrl, so the
     * overflow menu's forward action is enabled.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            // The URL is taken before goBack because getUrl afterwards would give the earlier
            // page.
            activity.nextUrl = webView.getUrl();
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Goes forward in this tab's history. nextUrl becomes the entry after the new page, or null
     * when there is none (also when the forward history was dropped by a new page).
     */
    public void goForward() {
        if (webView == null) {
            return;
        }

        if (webView.canGoForward()) {
            WebBackForwardList history = webView.copyBackForwardList();
            // The offset is +2 because goForward lands on current+1 and the entry after that
            // becomes the new next: with A, B, C and A current, next is 2, so nextUrl is C and the
            // WebView moves to B.
            int next = history.getCurrentIndex() + 2;
            activity.nextUrl = next < history.getSize() ? history.getItemAtIndex(next).getUrl() : null;
            webView.goForward();
        } else {
            activity.nextUrl = null;
        }
    }

    public void enableRefresh(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    public void clearCache() {
        if (webView != null) {
            webView.clearCache(true);
            webView.clearFormData();
        }
    }

    public String getUrl() {
        return webView != null ? webView.getUrl() : null;
    }

    public String getTitle() {
        return webView != null ? webView.getTitle() : null;
    }

    public void switchTheme(int currentTheme, int shouldTheme) {
        if (webView != null) {
            Helpers.switchTheme(activity, webView, refreshLayout, this, currentTheme, shouldTheme);
        }
    }

    public void toggleImageBlock() {
        if (webView != null) {
            Helpers.updateWebViewSettings(activity, webView.getSettings());
        }
    }

    /**
     * Pull to refresh, the refresh actions and theme switches. Before the first load there is
     * nothing to reload, so only the spinner is stopped.
     */
    @Override
    public void onRefresh() {
        if (webView == null) {
            return;
        }

        if (webView.getUrl() != null) {
            Helpers.updateWebViewSettings(activity, webView.getSettings());
            // Settings are refreshed first so the reload uses the current preferences.
            webView.reload();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The video plays in VideoActivity, so this tab's WebView is paused and its spinner stopped.
     * MainActivity.onResume resumes the current tab through PagerAdapterWebView.onPageChange.
     */
    public void onVideo(String url) {
        if (webView != null) {
            webView.onPause();
            refreshLayout.setRefreshing(false);
        }
    }
}
