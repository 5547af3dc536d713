/*
 * Clears or marks the sync state kept in the version-N settings, always through the application
 * context, so callers need no context of their own. The calls therefore rely on
 * MyApplication.onCreate having already stored that context.
 */
package com.gartevia.studios.swipeforfacebook.service;

import android.content.Context;

import com.gartevia.studios.swipeforfacebook.parser.Post;
import com.gartevia.studios.swipeforfacebook.parser.Profile;
import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;
import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebookfree.MyApplication;

import java.util.ArrayList;

/**
 * State of the notification and message sync shared by version N's screens. The calls
 * carry no context and use the application's.
 */
public class ServiceController {

    /** True while a sync is running, so no second one is scheduled on top of it. */
    public static boolean isSyncRunning = false;

    /** Forgets the fetched notifications (after logging out), so the next fetch starts afresh. */
    public static void resetNotifications() {
        Context context = MyApplication.getContext();
        // An empty list replaces the old one, and the fetched flag is then cleared, so the next
        // fetch is treated as not yet done.
        AppSettings.saveNotifications(context, new ArrayList<Post>());
        AppSettings.setNotifsFetched(context, false);
    }

    /** Forgets the fetched message threads. */
    public static void resetMessages() {
        // Unlike resetNotifications, no fetched flag is cleared here, only the stored list.
        AppSettings.saveThreads(MyApplication.getContext(), new ArrayList<Profile>());
    }

    /** Messages were just opened: the program's background notifications then check them sooner. */
    public static void onMessagesOpened() {
        UserPreferences.updateLastTimeMessagesOpened(MyApplication.getContext());
    }
}
