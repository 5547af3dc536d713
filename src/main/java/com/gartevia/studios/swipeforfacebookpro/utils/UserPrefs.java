/*
 * Keeps the app's user settings and some runtime state as key-value pairs in one private
 * SharedPreferences file, through static save and get pairs that each reopen the file via
 * getUserPreferences. Three notification settings are not stored here: their getters and setters
 * forward to the UserPrefs class in the swipeforfacebookfree package, and clearUserPreferences
 * removes those three keys from that class's file after wiping this one. Quiet hours are 24
 * boolean entries keyed by the hours array, read and written as an ordered map. shouldRefresh
 * compares the current time with the timestamp written by saveLastOpened, so that method must run
 * before a refresh check can ever return true.
 */
package com.gartevia.studios.swipeforfacebookpro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedHashMap;

/**
 * Every member is static and the class holds no instance state, so each getter reads the shared
 * preferences file and sees values written by any caller in the same process.
 */
public class UserPrefs {

    /**
     * These strings are the keys as stored on disk, so renaming one leaves values saved under the
     * old key unreadable. The first three are only used here by clearUserPreferences, which
     * removes them from the other package's file; their saving and reading go through the
     * forwarding methods.
     */
    private static final String PREF_IS_NOTIFS_ENABLED = "isNotifsEnabled";
    private static final String PREF_IS_MESSAGES_ENABLED = "isMessagesEnabled";
    private static final String PREF_NOTIF_SYNC_FREQUENCY = "notifSyncFrequency";
    private static final String PREF_IS_QUIET_HOURS_ENABLED = "isQuietHoursEnabled";
    private static final String PREF_RETAIN_LAST_VISITED_PAGES = "retainLastVisitedPages";
    private static final String PREF_LAST_VISITED_FEED = "lastVisitedFeed";
    private static final String PREF_LAST_VISITED_FRIENDS = "lastVisitedFriends";
    private static final String PREF_LAST_VISITED_NOTIFS = "lastVisitedNotifs";
    private static final String PREF_LAST_VISITED_MORE = "lastVisitedMore";

    /**
     * Each scroll key pairs with a last-visited URL key above: the page's URL is kept as a String
     * and its scroll position as an int.
     */
    private static final String PREF_LAST_VISITED_FEED_SCROLL = "lastVisitedFeedScroll";
    private static final String PREF_LAST_VISITED_FRIENDS_SCROLL = "lastVisitedFriendsScroll";
    private static final String PREF_LAST_VISITED_NOTIFS_SCROLL = "lastVisitedNotifsScroll";
    private static final String PREF_LAST_VISITED_MORE_SCROLL = "lastVisitedMoreScroll";

    private static final String PREF_IS_LOCATION_ACCESS_ENABLED = "isLocationAccessEnabled";
    private static final String PREF_IS_CHROME_CUSTOM_TABS_ENABLED = "isChromeCustomTabsEnabled";
    private static final String PREF_IS_LOAD_ALL_TABS_ENABLED = "isLoadAllTabsEnabled";
    private static final String PREF_LOOK_FEEL = "lookFeel";
    private static final String PREF_APP_THEME = "appTheme";
    private static final String PREF_SHOULD_RESTART = "shouldRestart";
    private static final String PREF_IS_PORTRAIT_LOCK_ENABLED = "isPortraitLockEnabled";
    private static final String PREF_IS_COLLAPSE_TOOLBAR_ENABLED = "isCollapseToolbarEnabled";
    private static final String PREF_IS_FAB_ENABLED = "isFabEnabled";
    private static final String PREF_IS_SPLASH_SCREEN_ENABLED = "isSplashScreenEnabled";
    private static final String PREF_IS_TOP_FEED_PREFERRED= "isTopFeedPreferred";
    private static final String PREF_IS_SPONSORED_CONTENT_BLOCKED= "isSponsoredContentBlocked";
    private static final String PREF_IS_IMAGE_BLOCK_ENABLED= "isImageBlockEnabled";
    private static final String PREF_IS_OFFLINE_MODE_ENABLED = "isOfflineModeEnabled";
    private static final String PREF_IS_CLEAR_CACHE_TRUE = "isClearCacheTrue";
    private static final String PREF_IS_POWER_SAVING_MODE_ENABLED = "isPowerSavingModeEnabled";
    private static final String PREF_SHOULD_HIDE_WEBVIEW = "shouldHideWebView";
    /**
     * Holds a wall-clock time in milliseconds from System.currentTimeMillis, written by
     * saveLastOpened and read by shouldRefresh.
     */
    private static final String TIME_LAST_OPENED = "timeLastOpened";
    private static final String IS_MAINACTIVITY_VISIBLE = "isMainActivityvisible";
    private static final String LAST_NOTIF_TEXT = "NotifsLastText";
    private static final String NOTIFS_LAST_CHECKED = "NotifsLastChecked";
    private static final String NOTIFS_SAVED_DATE = "NotifsSavedDate";

    /**
     * Index i holds the key for hour i + 1, so index 0 is "qh1" and index 23 is "qh24".
     * getQuietHours, getIsHourQuiet and saveQuietHours all take their keys from this array, which
     * keeps those stored entries in this file beside the other settings.
     */
    public static final String[] hours = { "qh1", "qh2", "qh3", "qh4", "qh5", "qh6", "qh7", "qh8", "qh9",
                                    "qh10", "qh11", "qh12", "qh13", "qh14", "qh15", "qh16", "qh17", "qh18",
                                    "qh19", "qh20", "qh21", "qh22", "qh23", "qh24"};


    /**
     * Every method here except the notification forwarders reads or writes through this one file,
     * opened in MODE_PRIVATE so only this app's process can access it. Each call looks the file up
     * again, and the platform returns the same instance for the same name.
     */
    public static SharedPreferences getUserPreferences(Context context) {
        return context.getSharedPreferences(
                "com.gartevia.studios.swipeforfacebook", Context.MODE_PRIVATE);
    }

    /**
     * Wipes every key in this file, including quiet hours, last-visited pages and the last-opened
     * time, so shouldRefresh returns false until saveLastOpened runs again.
     */
    public static void clearUserPreferences(Context context) {
        // commit writes synchronously, so the wipe is on disk before the other file is touched and
        // before this method returns, unlike the apply calls used by the savers.
        getUserPreferences(context).edit().clear().commit();
        // The notification settings are kept in the program's file (same keys): they are wiped there.
        com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.getUserPreferences(context).edit()
                .remove(PREF_IS_NOTIFS_ENABLED).remove(PREF_IS_MESSAGES_ENABLED).remove(PREF_NOTIF_SYNC_FREQUENCY).commit();
    }

    /**
     * This and the next five methods only delegate, so the notification, messages and
     * sync-frequency values live in the other package's preferences and never in this file.
     */
    public static void saveIsNotifsEnabled(Context context, Boolean preference) {
        com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.saveIsNotifsEnabled(context, preference);
    }
    public static Boolean getIsNotifsEnabled(Context context) {
        return com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.getIsNotifsEnabled(context);
    }

    public static void saveIsMessagesEnabled(Context context, Boolean preference) {
        com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.saveIsMessagesEnabled(context, preference);
    }
    public static Boolean getIsMessagesEnabled(Context context) {
        return com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.getIsMessagesEnabled(context);
    }

    public static void saveNotifSyncFrequency(Context context, int preference) {
        com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.saveNotifSyncFrequency(context, preference);
    }
    public static int getNotifSyncFrequency(Context context) {
        return com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.getNotifSyncFrequency(context);
    }

    public static void saveIsQuietHoursEnabled(Context context, Boolean preference) {
            // apply updates the in-memory copy at once and writes to disk in the background, so a
            // getter called right after sees the new value even before the write finishes.
            getUserPreferences(context).edit().putBoolean(PREF_IS_QUIET_HOURS_ENABLED, preference).apply();
    }
    public static Boolean getIsQuietHoursEnabled(Context context) {
        // When nothing has been saved yet, quiet hours read as off.
        return getUserPreferences(context).getBoolean(PREF_IS_QUIET_HOURS_ENABLED, false);
    }

    /**
     * Returns all 24 hours as a LinkedHashMap, so iteration order follows the hours array from
     * "qh1" to "qh24". An hour that was never saved reads as false.
     */
    public static LinkedHashMap<String, Boolean> getQuietHours(Context context){

        LinkedHashMap<String, Boolean> quietHours = new LinkedHashMap<>();

        for (String hour : hours) {
            Boolean isQuiet = getUserPreferences(context).getBoolean(hour, false);
            quietHours.put(hour, isQuiet);
        }

        return quietHours;
    }

    /**
     * hour is an index into the hours array and must be 0 to 23; for example 13 reads the "qh14"
     * entry, and 24 throws ArrayIndexOutOfBoundsException.
     */
    public static Boolean getIsHourQuiet(Context context, int hour){
        return getUserPreferences(context).getBoolean(hours[hour], false);
    }

    /**
     * Reads the map by the keys in hours and ignores any other keys in it. Each of the 24 keys
     * must be present with a non-null value, because a null from get would be unboxed by
     * putBoolean.
     */
    public static void saveQuietHours(Context context, LinkedHashMap<String, Boolean> quietHours){
        for (String hour : hours) {
            Boolean isQuiet = quietHours.get(hour);
            // Each hour gets its own edit and apply, so the 24 values reach disk as separate
            // writes rather than one batch.
            getUserPreferences(context).edit().putBoolean(hour, isQuiet).apply();
        }
    }

    public static void saveRetainLastVisitedPages(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_RETAIN_LAST_VISITED_PAGES, preference).apply();
    }
    public static boolean getRetainLastVisitedPages(Context context) {
        return getUserPreferences(context).getBoolean(PREF_RETAIN_LAST_VISITED_PAGES, false);
    }

    /**
     * The URL getters in this group return null when nothing was saved, and the scroll getters
     * return 0.
     */
    public static void saveLastVisitedFeed(Context context, String url) {
        getUserPreferences(context).edit().putString(PREF_LAST_VISITED_FEED, url).apply();
    }
    public static String getLastVisitedFeed(Context context) {
        return getUserPreferences(context).getString(PREF_LAST_VISITED_FEED, null);
    }
    /**
     * The scroll value is stored exactly as given; nothing here checks its range or ties it to the
     * saved URL.
     */
    public static void saveLastVisitedFeedScroll(Context context, int scroll) {
        getUserPreferences(context).edit().putInt(PREF_LAST_VISITED_FEED_SCROLL, scroll).apply();
    }
    public static int getLastVisitedFeedScroll(Context context) {
        return getUserPreferences(context).getInt(PREF_LAST_VISITED_FEED_SCROLL, 0);
    }

    public static void saveLastVisitedFriends(Context context, String url) {
        getUserPreferences(context).edit().putString(PREF_LAST_VISITED_FRIENDS, url).apply();
    }
    public static String getLastVisitedFriends(Context context) {
        return getUserPreferences(context).getString(PREF_LAST_VISITED_FRIENDS, null);
    }
    public static void saveLastVisitedFriendsScroll(Context context, int scroll) {
        getUserPreferences(context).edit().putInt(PREF_LAST_VISITED_FRIENDS_SCROLL, scroll).apply();
    }
    public static int getLastVisitedFriendsScroll(Context context) {
        return getUserPreferences(context).getInt(PREF_LAST_VISITED_FRIENDS_SCROLL, 0);
    }


    public static void saveLastVisitedNotifs(Context context, String url) {
        getUserPreferences(context).edit().putString(PREF_LAST_VISITED_NOTIFS, url).apply();
    }
    public static String getLastVisitedNotifs(Context context) {
        return getUserPreferences(context).getString(PREF_LAST_VISITED_NOTIFS, null);
    }
    public static void saveLastVisitedNotifsScroll(Context context, int scroll) {
        getUserPreferences(context).edit().putInt(PREF_LAST_VISITED_NOTIFS_SCROLL, scroll).apply();
    }
    public static int getLastVisitedNotifsScroll(Context context) {
        return getUserPreferences(context).getInt(PREF_LAST_VISITED_NOTIFS_SCROLL, 0);
    }


    public static void saveLastVisitedMore(Context context, String url) {
        getUserPreferences(context).edit().putString(PREF_LAST_VISITED_MORE, url).apply();
    }
    /**
     * Reads the URL saved by saveLastVisitedMore, returning null if none was saved.
     */
    public static String getPrefLastVisitedMore(Context context) {
        return getUserPreferences(context).getString(PREF_LAST_VISITED_MORE, null);
    }
    public static void saveLastVisitedMoreScroll(Context context, int scroll) {
        getUserPreferences(context).edit().putInt(PREF_LAST_VISITED_MORE_SCROLL, scroll).apply();
    }
    public static int getLastVisitedMoreScroll(Context context) {
        return getUserPreferences(context).getInt(PREF_LAST_VISITED_MORE_SCROLL, 0);
    }


    public static void saveIsLocationAccessEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_LOCATION_ACCESS_ENABLED, preference).apply();
    }
    public static Boolean getIsLocationAccessEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_LOCATION_ACCESS_ENABLED, false);
    }


    public static void saveIsChromeCustomTabsEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_CHROME_CUSTOM_TABS_ENABLED, preference).apply();
    }
    public static Boolean getIsChromeCustomTabsEnabled(Context context) {
        // Unlike most boolean settings here, custom tabs default to true when never saved, as do
        // load-all-tabs, collapse-toolbar, FAB and splash screen below.
        return getUserPreferences(context).getBoolean(PREF_IS_CHROME_CUSTOM_TABS_ENABLED, true);
    }


    public static void saveIsLoadAllTabsEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_LOAD_ALL_TABS_ENABLED, preference).apply();
    }
    public static Boolean getIsLoadAllTabsEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_LOAD_ALL_TABS_ENABLED, true);
    }


    /**
     * Stored as a plain int; nothing here checks its range, and getLookFeel returns 0 when nothing
     * was saved. saveAppTheme and getAppTheme follow the same pattern.
     */
    public static void saveLookFeel(Context context, int layout) {
        getUserPreferences(context).edit().putInt(PREF_LOOK_FEEL, layout).apply();
    }
    public static int getLookFeel(Context context) {
        return getUserPreferences(context).getInt(PREF_LOOK_FEEL, 0);
    }

    public static void saveAppTheme(Context context, int theme) {
        getUserPreferences(context).edit().putInt(PREF_APP_THEME, theme).apply();
    }
    public static int getAppTheme(Context context) {
        return getUserPreferences(context).getInt(PREF_APP_THEME, 0);
    }

    /**
     * Reads a stored flag that defaults to false; nothing in this class sets it back after it is
     * read, so it stays set until setShouldRestart is called again or the file is cleared.
     */
    public static Boolean getShouldRestart(Context context) {
        return getUserPreferences(context).getBoolean(PREF_SHOULD_RESTART, false);
    }
    public static void setShouldRestart(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_SHOULD_RESTART, preference).apply();
    }


    public static void saveIsPortraitLockEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_PORTRAIT_LOCK_ENABLED, preference).apply();
    }
    public static Boolean getIsPortraitLockEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_PORTRAIT_LOCK_ENABLED, false);
    }


    public static void saveIsCollapseToolbarEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_COLLAPSE_TOOLBAR_ENABLED, preference).apply();
    }
    public static Boolean getIsCollapseToolbarEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_COLLAPSE_TOOLBAR_ENABLED, true);
    }


    public static void saveIsFabEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_FAB_ENABLED, preference).apply();
    }
    public static Boolean getIsFabEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_FAB_ENABLED, true);
    }


    public static void saveIsSplashScreenEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_SPLASH_SCREEN_ENABLED, preference).apply();
    }
    public static Boolean getIsSplashScreenEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_SPLASH_SCREEN_ENABLED, true);
    }


    public static void saveIsTopFeedPreferred(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_TOP_FEED_PREFERRED, preference).apply();
    }
    public static Boolean getIsTopFeedPreferred(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_TOP_FEED_PREFERRED, false);
    }


    public static void saveIsSponsoredContentBlocked(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_SPONSORED_CONTENT_BLOCKED, preference).apply();
    }
    public static Boolean getIsSponsoredContentBlocked(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_SPONSORED_CONTENT_BLOCKED, false);
    }


    public static void saveIsImageBlockEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_IMAGE_BLOCK_ENABLED, preference).apply();
    }
    public static Boolean getIsImageBlockEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_IMAGE_BLOCK_ENABLED, false);
    }


    public static void saveIsOfflineModeEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_OFFLINE_MODE_ENABLED, preference).apply();
    }
    public static Boolean getIsOfflineModeEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_OFFLINE_MODE_ENABLED, false);
    }

    public static void saveIsClearCacheTrue(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_CLEAR_CACHE_TRUE, preference).apply();
    }
    public static Boolean getIsClearCacheTrue(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_CLEAR_CACHE_TRUE, false);
    }

    public static void saveIsPowerSavingModeEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_POWER_SAVING_MODE_ENABLED, preference).apply();
    }
    /**
     * Besides its callers, shouldRefresh reads this to choose the length of its refresh interval.
     */
    public static Boolean getIsPowerSavingModerEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_POWER_SAVING_MODE_ENABLED, false);
    }


    public static void saveShouldHideWebView(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_SHOULD_HIDE_WEBVIEW, preference).apply();
    }
    public static Boolean getShouldHideWebView(Context context) {
        return getUserPreferences(context).getBoolean(PREF_SHOULD_HIDE_WEBVIEW, false);
    }


    /**
     * Records the current time, which becomes the starting point that shouldRefresh measures
     * against.
     */
    public static void saveLastOpened(Context context) {
        getUserPreferences(context).edit().putLong(TIME_LAST_OPENED, System.currentTimeMillis()).apply();
    }

    /**
     * Returns true only when a last-opened time exists and more than the chosen interval has
     * passed since it. With power saving on and a save ten minutes ago, 600000 ms is not over
     * 900000 ms and the result is false; with power saving off the same gap is over 300000 ms and
     * the result is true.
     */
    public static boolean shouldRefresh(Context context) {

        int timeToRefresh;

        if (getIsPowerSavingModerEnabled(context)){
            timeToRefresh = 900000; // 15 minutes
        }
        else {
            timeToRefresh = 300000; // 5 minutes
        }

        long currentTime = System.currentTimeMillis();
        // A default of 0 marks that saveLastOpened has never run; the lastTime != 0 test then
        // makes the result false instead of treating the huge gap since 1970 as overdue.
        long lastTime = getUserPreferences(context).getLong(TIME_LAST_OPENED, 0);
        Log.d("Time Since", String.valueOf(currentTime - lastTime));
        Log.d("Should refresh", String.valueOf(lastTime != 0 && currentTime - lastTime > timeToRefresh));
        // The comparison is strict, so a gap of exactly the interval does not trigger a refresh. A
        // clock set backwards gives a negative gap, which also returns false.
        return lastTime != 0 && currentTime - lastTime > timeToRefresh;

    }

    /**
     * Holds a stored boolean rather than live activity state, so it stays at its last saved value
     * until the next save; it reads false if never saved.
     */
    public static void saveIsMainActivityVisible(Context context, Boolean visible) {
        getUserPreferences(context).edit().putBoolean(IS_MAINACTIVITY_VISIBLE, visible).apply();
    }
    public static Boolean getIsMainActivityVisible(Context context) {
        return getUserPreferences(context).getBoolean(IS_MAINACTIVITY_VISIBLE, false);
    }

    /**
     * The string is stored under the NotifsLastText key, and getLastNotification returns the
     * literal "nothing" until a value has been saved.
     */
    public static void saveLastNotification(Context context, String date) {
        getUserPreferences(context).edit().putString(LAST_NOTIF_TEXT, date).apply();
    }
    public static String getLastNotification(Context context) {
        return getUserPreferences(context).getString(LAST_NOTIF_TEXT, "nothing");
    }

    /**
     * The caller supplies the timestamp instead of the method reading the clock, so the saved
     * value matches whatever time the caller used.
     */
    public static void saveNotifsLastChecked(Context context, long now) {
        getUserPreferences(context).edit().putLong(NOTIFS_LAST_CHECKED, now).apply();
    }
    /**
     * The caller's now is also the default, so before any save this returns the value passed in. A
     * caller computing elapsed time then gets zero on the first check instead of the whole span
     * since 1970.
     */
    public static long getNotifsLastChecked(Context context, long now) {
        return getUserPreferences(context).getLong(NOTIFS_LAST_CHECKED, now);
    }

}
