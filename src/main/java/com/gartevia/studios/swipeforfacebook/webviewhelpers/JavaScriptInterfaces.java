/*
 * Passes badge counts from page JavaScript to the app: each method marked @JavascriptInterface can
 * be called by script once this object is added to a WebView, and it forwards the count string
 * unchanged to the matching method of the OnBadgeCountUpdate callback given at construction.
 * Counts are never parsed or checked here.
 */
package com.gartevia.studios.swipeforfacebook.webviewhelpers;

import android.webkit.JavascriptInterface;

import com.gartevia.studios.swipeforfacebook.interfaces.OnBadgeCountUpdate;

public class JavaScriptInterfaces {

    private final OnBadgeCountUpdate badgeCallback;

    /** Instantiate the interface and set the badge callback */
    public JavaScriptInterfaces(OnBadgeCountUpdate callback) {
        badgeCallback = callback;
    }

    @JavascriptInterface
    public void processNotifCount(final String count) {
        badgeCallback.OnNewNotifCount(count);
    }

    @JavascriptInterface
    public void processFeedCount(final String count) {
        badgeCallback.OnNewFeedCount(count);
    }

    @JavascriptInterface
    public void processMessagesCount(final String count) {
        badgeCallback.OnNewMessagesCount(count);
    }

    @JavascriptInterface
    public void processFriendsCount(final String count) {
        badgeCallback.OnNewFriendsCount(count);
    }
}
