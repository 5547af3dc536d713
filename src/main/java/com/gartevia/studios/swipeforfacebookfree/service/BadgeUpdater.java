/*
 * Each onStartCommand starts a background thread that fetches the page with jsoup, sending the
 * session cookie taken from CookieManager. It turns the result into one broadcast intent, which
 * keeps the network work off the thread that runs the service callbacks. An IOException becomes a
 * broadcast with success false rather than a thrown error. START_NOT_STICKY means a killed service
 * is not restarted to repeat the fetch.
 */
package com.gartevia.studios.swipeforfacebookfree.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.webkit.CookieManager;

import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;

/**
 * Fetches m.facebook.com once per start, with the WebView's cookies, and broadcasts the tab counts
 * as "onBadgeUpdate". MainActivity and LiteActivity start it in onResume and stop it from their
 * receiver or in onPause.
 */
public class BadgeUpdater extends Service {
    private static final String TAG = BadgeUpdater.class.getSimpleName();

    private static final String URL = "https://m.facebook.com/";
    /**
     * Timeout in milliseconds for the jsoup request, so 10 seconds.
     */
    private static final int JSOUP_TIMEOUT = 10000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start gets its own thread, so overlapping starts run in parallel and each sends its
        // own broadcast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(getBadgeIntent(fetchPage()));
            }
        }).start();

        return START_NOT_STICKY;
    }

    /**
     * Null when the page could not be fetched.
     */
    private Document fetchPage() {
        try {
            // The request uses the user agent stored as the default in UserPrefs.
            Connection connection = Jsoup.connect(URL)
                    .userAgent(UserPrefs.getDefaultUserAgent(this))
                    .timeout(JSOUP_TIMEOUT);

            // Without a cookie (not logged in) the request goes out without one.
            String cookie = CookieManager.getInstance().getCookie("https://m.facebook.com");
            if (cookie != null) {
                connection.header("Cookie", cookie);
            }

            return connection.get();
        } catch (IOException e) {
            Log.i(TAG, "Badge fetch failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The "onBadgeUpdate" broadcast for a fetched page: "success" is false when there is no page.
     * Each count is the text of the jewel's span._59tg (e.g. "3" or "9+"), or null when that
     * jewel or count is missing; the receivers hide the badge for null, "" and "0".
     */
    static Intent getBadgeIntent(Document document) {
        // Only the action string routes this intent; it names no component or package, so every
        // receiver registered for "onBadgeUpdate" gets it.
        Intent intent = new Intent("onBadgeUpdate");
        intent.putExtra("success", document != null);

        if (document != null) {
            intent.putExtra("feedBadge", getCount(document, "#feed_jewel"));
            intent.putExtra("requestsBadge", getCount(document, "#requests_jewel"));
            intent.putExtra("notificationsBadge", getCount(document, "#notifications_jewel"));
            intent.putExtra("messagesBadge", getCount(document, "#messages_jewel"));
        }

        return intent;
    }

    private static String getCount(Document document, String jewel) {
        // Example: for "#messages_jewel" the selector is "#messages_jewel span._59tg", and only
        // its first match counts.
        Element count = document.select(jewel + " span._59tg").first();
        return count != null ? count.text() : null;
    }
}
