/*
 * Adapts the setting names the fetch code asks for to the version-N preference readers. Each
 * method forwards one call or returns a constant, and none keeps state.
 */
package com.gartevia.studios.swipeforfacebook.settings;

import android.content.Context;

import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;

/**
 * The settings the fetch and the profile model ask for, under the names they use. Each reads the
 * same value as the version-N preferences.
 */
public class AppSettings {

    /** The logged-in user's id, as preferences.AppSettings.getUserId. */
    public static String getCurrentUserId(Context context) {
        // Fully qualified because this class shares the simple name AppSettings with the
        // preferences class.
        return com.gartevia.studios.swipeforfacebook.preferences.AppSettings.getUserId(context);
    }

    /** Notifications are off in the version-N preferences. */
    public static boolean isNotificationsDisabled(Context context) {
        // Inverted: the stored flag says enabled, while callers ask whether it is disabled.
        return !UserPreferences.isNotifsEnabled(context);
    }

    /** No setting turns friend requests off, so they are always read. */
    public static boolean isFriendRequestsDisabled(Context context) {
        return false;
    }
}
