package com.gartevia.studios.swipeforfacebook.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartevia.studios.swipeforfacebook.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebook.utils.UserPrefs;
import com.gartevia.studios.swipeforfacebook.webviewhelpers.JavaScriptInterfaces;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;

/**
 * One tab of PagerAdapterWebView: a WebView inside a SwipeRefreshLayout, run by MyWebViewClient as
 * a secondary view and exposing the badge interface as "INTERFACE". The first page is the
 * last-visited one (when that setting is on) or the tab link; it loads once the tab is flagged by
 * setShouldLoad, or at once when all tabs are set to load. While retaining last-visited pages, the
 * page and scroll are saved by position when the tab pauses. Version P's tab extends this one.
 */
public class WebViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    protected WebView webView;
    private SwipeRefreshLayout refreshLayout;

    int position;
    private String htmlLink;
    /** The page the first load opens instead of htmlLink, or null. */
    protected String firstUrl;
    private int firstScroll;
    private boolean shouldLoad = false;
    private boolean isLoaded = false;

    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    public void setHtmlLink(String htmlLink) {
        this.htmlLink = htmlLink;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The saved page and its scroll; a null URL keeps the tab link.
     */
    public void setLastVisited(String url, int scroll) {
        if (url != null && firstUrl == null) {
            firstUrl = url;
            firstScroll = scroll;
        }
    }

    public void setShouldLoad() {
        shouldLoad = true;
        if (webView != null && !isLoaded) {
            loadFirstPage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isLoaded = false;

        refreshLayout = new SwipeRefreshLayout(getActivity());
        refreshLayout.setColorSchemeColors(AppCustomizer.getColorPrimaryDark(getActivity()));
        refreshLayout.setOnRefreshListener(this);

        webView = new WebView(getActivity());
        webView.setBackgroundColor(AppCustomizer.COLOR_BG);
        refreshLayout.addView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebViewClient(newWebViewClient(refreshLayout, firstUrl != null ? firstScroll : 0));
        webView.addJavascriptInterface(newBadgeInterface(), "INTERFACE");

        if (shouldLoad || UserPrefs.getIsLoadAllTabsEnabled(getActivity())) {
            loadFirstPage();
        }
        return refreshLayout;
    }

    /** The tab's client: MyWebViewClient as a secondary view that restores scroll once. */
    protected WebViewClient newWebViewClient(SwipeRefreshLayout refreshLayout, int scroll) {
        MainActivity activity = (MainActivity) getActivity();
        return new MyWebViewClient(activity, activity, refreshLayout, false, scroll);
    }

    /** The object page scripts reach as "INTERFACE" to hand over the badge counts. */
    protected Object newBadgeInterface() {
        return new JavaScriptInterfaces((MainActivity) getActivity());
    }

    private void loadFirstPage() {
        String url = firstUrl != null ? firstUrl : htmlLink;
        firstUrl = null;
        load(url);
    }

    /**
     * Loads the tab link again (tab reselect, reload, refresh of the notifications).
     */
    public void loadPage() {
        load(htmlLink);
    }

    private void load(String url) {
        if (webView == null || url == null || !Helpers.isNetworkAvailable(getActivity())) {
            return;
        }
        webView.getSettings().setLoadsImagesAutomatically(!UserPrefs.getIsImageBlockEnabled(getActivity()));
        webView.getSettings().setGeolocationEnabled(UserPrefs.getIsLocationAccessEnabled(getActivity()));
        webView.loadUrl(url);
        isLoaded = true;

        if (UserPrefs.getShouldHideWebView(getActivity())) {
            webView.setVisibility(View.GONE);
        }
    }

    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void clearCache() {
        if (webView != null) {
            webView.clearCache(true);
        }
    }

    @Override
    public void onRefresh() {
        webView.reload();

        if (UserPrefs.getShouldHideWebView(getActivity())) {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView == null || !UserPrefs.getRetainLastVisitedPages(getActivity())) {
            return;
        }
        String url = webView.getUrl();
        int scroll = webView.getScrollY();
        switch (position) {
            case 0:
                UserPrefs.saveLastVisitedFeed(getActivity(), url);
                UserPrefs.saveLastVisitedFeedScroll(getActivity(), scroll);
                break;
            case 1:
                UserPrefs.saveLastVisitedFriends(getActivity(), url);
                UserPrefs.saveLastVisitedFriendsScroll(getActivity(), scroll);
                break;
            case 2:
                UserPrefs.saveLastVisitedNotifs(getActivity(), url);
                UserPrefs.saveLastVisitedNotifsScroll(getActivity(), scroll);
                break;
            case 3:
                UserPrefs.saveLastVisitedMore(getActivity(), url);
                UserPrefs.saveLastVisitedMoreScroll(getActivity(), scroll);
                break;
        }
    }
}
