/*
 * Forwards the badge counts that page scripts report through this bridge to one OnBadgeCountUpdate
 * callback. Each annotated method calls the matching callback method with the string it was given.
 */
package com.gartevia.studios.swipeforfacebookfree.webviewhelpers;

import android.webkit.JavascriptInterface;

import com.gartevia.studios.swipeforfacebook.interfaces.OnBadgeCountUpdate;

/**
 * Bridge for page scripts. Each method passes the raw badge text on unchanged, so parsing and
 * empty or null text are left to the callback.
 */
public class BadgeJavascriptInterfaces{

    /**
     * Set once in the constructor and shared by all four methods. WebView calls them on its own
     * bridge thread, not the UI thread.
     */
    private final OnBadgeCountUpdate badgeCallback;

    public BadgeJavascriptInterfaces(OnBadgeCountUpdate obj){
        badgeCallback = obj;
    }

    /**
     * Only methods carrying this annotation can be called from page JavaScript on current Android
     * versions.
     */
    @JavascriptInterface
    public void processNotifCount(String notifs) {
        badgeCallback.OnNewNotifCount(notifs);
    }

    @JavascriptInterface
    public void processFeedCount(String feed) {
        badgeCallback.OnNewFeedCount(feed);
    }

    @JavascriptInterface
    public void processMessagesCount(String messages) {
        badgeCallback.OnNewMessagesCount(messages);
    }

    @JavascriptInterface
    public void processFriendsCount(String friends) {
        badgeCallback.OnNewFriendsCount(friends);
    }

}
