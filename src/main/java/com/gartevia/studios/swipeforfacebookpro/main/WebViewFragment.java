/*
 * Subclass of the shared tab fragment that plugs in this package's web client and badge bridge
 * through two factory hooks, leaving loading and saving to the parent class.
 */
package com.gartevia.studios.swipeforfacebookpro.main;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebViewClient;

import com.gartevia.studios.swipeforfacebookpro.webviewhelpers.JavaScriptInterfaces;

/**
 * Version P's tab: version O's WebViewFragment run by P's MyWebViewClient and badge interface. The
 * two share UserPrefs' file and keys, so the last-visited pages are the same. The tab the pager
 * starts on may get an override URL (a link opened from outside), which its first load opens
 * instead of the saved page or the tab link.
 */
public class WebViewFragment extends com.gartevia.studios.swipeforfacebook.main.WebViewFragment {

    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    public void setHtmlLink(String defaultUrl, String overrideUrl) {
        setHtmlLink(defaultUrl);
        // A null overrideUrl leaves firstUrl null, so the tab falls back to the saved page or the
        // tab link.
        firstUrl = overrideUrl;
    }

    @Override
    protected WebViewClient newWebViewClient(SwipeRefreshLayout refreshLayout, int scroll) {
        // Assumes the fragment is attached to this package's MainActivity; another host would make
        // the cast throw.
        MainActivity activity = (MainActivity) getActivity();
        // The activity fills two constructor roles; false and the scroll value go through as the
        // base class passes them.
        return new MyWebViewClient(activity, activity, refreshLayout, false, scroll);
    }

    @Override
    protected Object newBadgeInterface() {
        // The returned object becomes the page's badge bridge and reports to the hosting
        // MainActivity.
        return new JavaScriptInterfaces((MainActivity) getActivity());
    }
}
