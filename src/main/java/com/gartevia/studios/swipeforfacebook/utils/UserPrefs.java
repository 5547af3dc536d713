/*
 * Keeps the app's settings and a little session state in one private SharedPreferences file,
 * through static save/get pairs that each name one key constant. The notification toggles and sync
 * frequency go instead to the UserPrefs class in the swipeforfacebookfree.utils package, so their
 * values live in that class's storage and not here. Quiet hours are stored as 24 separate boolean
 * keys, whose names come from the hours array. shouldRefresh combines the stored last-opened
 * timestamp with the power-saving setting to decide whether content is stale. Every getter returns
 * a fixed default when its key has never been written or has been cleared.
 */
package com.gartevia.studios.swipeforfacebook.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedHashMap;

public class UserPrefs {

    /**
     * These strings are the keys stored on disk, so changing a value leaves data saved under the
     * old key unreachable and makes its getter fall back to the default. Keys are matched exactly,
     * including case, so "NotifsSavedDate" and "notifsSavedDate" would be two different entries.
     */
    private static final String PREF_IS_NOTIFS_ENABLED = "isNotifsEnabled";
    private static final String PREF_IS_MESSAGES_ENABLED = "isMessagesEnabled";
    private static final String PREF_LAST_VISITED_FEED = "lastVisitedFeed";
    private static final String PREF_LAST_VISITED_FEED_SCROLL = "lastVisitedFeedScroll";
    private static final String PREF_LAST_VISITED_FRIENDS = "lastVisitedFriends";
    private static final String PREF_LAST_VISITED_FRIENDS_SCROLL = "lastVisitedFriendsScroll";
    private static final String PREF_LAST_VISITED_NOTIFS = "lastVisitedNotifs";
    private static final String PREF_LAST_VISITED_NOTIFS_SCROLL = "lastVisitedNotifsScroll";
    private static final String PREF_LAST_VISITED_MORE = "lastVisitedMore";
    private static final String PREF_LAST_VISITED_MORE_SCROLL = "lastVisitedMoreScroll";
    private static final String PREF_RETAIN_LAST_VISITED_PAGES = "retainLastVisitedPages";
    private static final String PREF_IS_LOCATION_ACCESS_ENABLED = "isLocationAccessEnabled";
    private static final String PREF_IS_CHROME_CUSTOM_TABS_ENABLED = "isChromeCustomTabsEnabled";
    private static final String PREF_IS_LOAD_ALL_TABS_ENABLED = "isLoadAllTabsEnabled";
    private static final String PREF_LOOK_FEEL = "lookFeel";
    private static final String NOTIFS_SAVED_DATE= "NotifsSavedDate";
    private static final String NOTIFS_LAST_NOTIF_STATUS= "notifsLastNotifStatus";
    private static final String NOTIFS_LAST_MESSAGE_STATUS= "notifsLastMessageStatus";
    private static final String PREF_SHOULD_RESTART = "shouldRestart";
    /**
     * Holds a long millisecond value written by saveNotifsLastChecked and read by
     * getNotifsLastChecked.
     */
    private static final String NOTIFS_LAST_CHECKED= "NotifsLastChecked";
    private static final String PREF_APP_THEME = "appTheme";
    private static final String PREF_IS_PORTRAIT_LOCK_ENABLED = "isPortraitLockEnabled";
    private static final String PREF_IS_COLLAPSE_TOOLBAR_ENABLED = "isCollapseToolbarEnabled";
    private static final String PREF_IS_FAB_ENABLED = "isFabEnabled";
    private static final String PREF_IS_IMAGE_BLOCK_ENABLED = "isImageBlockEnabled";
    private static final String PREF_IS_SPLASH_SCREEN_ENABLED = "isSplashScreenEnabled";
    private static final String PREF_IS_SPONSORED_CONTENT_BLOCKED = "isSponsoredContentBlocked";
    private static final String PREF_IS_TOP_FEED_PREFERRED= "isTopFeedPreferred";
    private static final String PREF_IS_OFFLINE_MODE_ENABLED = "isOfflineModeEnabled";
    private static final String PREF_IS_CLEAR_CACHE_TRUE = "isClearCacheTrue";
    private static final String PREF_NOTIF_SYNC_FREQUENCY = "notifSyncFrequency";
    private static final String PREF_IS_POWER_SAVING_MODE_ENABLED = "isPowerSavingModeEnabled";
    private static final String PREF_SHOULD_HIDE_WEBVIEW = "shouldHideWebView";
    /**
     * Holds the wall-clock millisecond time from saveLastOpened, or 0 after clearLastOpened;
     * shouldRefresh reads 0 as "no time recorded".
     */
    private static final String TIME_LAST_OPENED = "timeLastOpened";
    private static final String IS_MAINACTIVITY_VISIBLE = "isMainActivityvisible";
    private static final String PREF_IS_QUIET_HOURS_ENABLED= "isQuietHoursEnabled";
    /**
     * Array index n maps to key "qh" + (n + 1), so index 0 is "qh1" and index 23 is "qh24".
     * getIsHourQuiet indexes this array directly, and getQuietHours and saveQuietHours walk it in
     * order, so reordering or resizing it changes which stored key each hour reads.
     */
    public static final String[] hours =
            new String[]{"qh1", "qh2", "qh3", "qh4",
                    "qh5", "qh6", "qh7", "qh8",
                    "qh9", "qh10", "qh11", "qh12",
                    "qh13", "qh14", "qh15", "qh16",
                    "qh17", "qh18", "qh19", "qh20",
                    "qh21", "qh22", "qh23", "qh24"};

    /**
     * Every method here reaches the same file through this call, because the name is fixed and the
     * mode is private to the app. Android hands back one shared instance per file name within a
     * process, so calling it again and again does not reload the file each time.
     */
    public static SharedPreferences getUserPreferences(Context mApplicationContext) {
        return mApplicationContext.getSharedPreferences("com.gartevia.studios.swipeforfacebook", Context.MODE_PRIVATE);
    }

    // Clears the user preferences
    public static void clearUserPreferences(final Context context) {
        // commit writes synchronously, so the file is empty on disk before the next line runs.
        // clear removes every key in this file, including the quiet hours, scroll positions and
        // timestamps, and afterwards each getter here returns its default.
        getUserPreferences(context).edit().clear().commit();
        // The notification settings are kept in the program's file (same keys): they are wiped there.
        com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.getUserPreferences(context).edit()
                .remove(PREF_IS_NOTIFS_ENABLED).remove(PREF_IS_MESSAGES_ENABLED).remove(PREF_NOTIF_SYNC_FREQUENCY).commit();
    }

    /**
     * Stores nothing in this class's file; the value is handed to the other package's UserPrefs,
     * and getIsNotifsEnabled reads it back from there.
     */
    public static void saveIsNotifsEnabled(final Context mApplicationContext, final Boolean prefIsNotifsEnabled) {
        com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.saveIsNotifsEnabled(mApplicationContext, prefIsNotifsEnabled);
    }

    public static Boolean getIsNotifsEnabled(final Context mApplicationContext) {
        return com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.getIsNotifsEnabled(mApplicationContext);
    }

    public static void saveIsMessagesEnabled(final Context mApplicationContext, final Boolean prefIsMessagesEnabled) {
        com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.saveIsMessagesEnabled(mApplicationContext, prefIsMessagesEnabled);
    }

    public static Boolean getIsMessagesEnabled(final Context mApplicationContext) {
        return com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.getIsMessagesEnabled(mApplicationContext);
    }

    /**
     * Like the notification toggles, the sync frequency is written and read only through the other
     * package's class, so clearing this file alone would leave it in place.
     */
    public static void saveNotifSyncFrequency(final Context mApplicationContext, final int prefNotifSyncFrequency) {
        com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.saveNotifSyncFrequency(mApplicationContext, prefNotifSyncFrequency);
    }

    public static int getNotifSyncFrequency(final Context mApplicationContext) {
        return com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.getNotifSyncFrequency(mApplicationContext);
    }

    /**
     * A master switch stored apart from the per-hour keys. Saving false does not change any qh
     * entry, so the chosen hours come back when the switch is turned on again.
     */
    public static void saveIsQuietHoursEnabled(final Context mApplicationContext, final Boolean prefIsQuietHoursEnabled) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_IS_QUIET_HOURS_ENABLED, prefIsQuietHoursEnabled).apply();
    }

    public static Boolean getIsQuietHoursEnabled(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_IS_QUIET_HOURS_ENABLED, false);
    }

    /**
     * Reads all 24 keys in array order into a LinkedHashMap, so iterating the result yields qh1
     * through qh24 in sequence. A key that was never saved comes back as false, so the map always
     * holds exactly 24 entries.
     */
    public static LinkedHashMap<String, Boolean> getQuietHours(final Context mApplicationContext) {
        LinkedHashMap<String, Boolean> quietHours = new LinkedHashMap<>();
        for (String hour : hours) {
            final Boolean isQuiet = getUserPreferences(mApplicationContext).getBoolean(hour, false);
            quietHours.put(hour, isQuiet);
        }
        return quietHours;
    }

    /**
     * hour must be 0 to 23; for example, hour 0 reads "qh1" and hour 23 reads "qh24", while 24 or
     * a negative value throws ArrayIndexOutOfBoundsException. A missing key reads as not quiet.
     */
    public static Boolean getIsHourQuiet(final Context mApplicationContext, final int hour) {
        return getUserPreferences(mApplicationContext).getBoolean(hours[hour], false);
    }

    /**
     * The map must hold a non-null value for each of the 24 keys, because putBoolean takes a
     * primitive and a missing key would unbox null and throw. Each hour is saved with its own
     * apply, so the writes are queued one after another rather than applied together.
     */
    public static void saveQuietHours(final Context mApplicationContext, final LinkedHashMap<String, Boolean> quietHours) {
        for (String hour : hours) {
            final Boolean isQuiet = quietHours.get(hour);
            getUserPreferences(mApplicationContext).edit().putBoolean(hour, isQuiet).apply();
        }
    }

    /**
     * The getLastVisited* methods read their values whether or not this flag is set, so callers
     * have to check it themselves before restoring pages.
     */
    public static void saveRetainLastVisitedPages(final Context mApplicationContext, final Boolean prefRetainLastVisitedPages) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_RETAIN_LAST_VISITED_PAGES, prefRetainLastVisitedPages).apply();
    }

    public static boolean getRetainLastVisitedPages(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_RETAIN_LAST_VISITED_PAGES, false);
    }

    public static void saveLastVisitedFeed(final Context mApplicationContext, final String prefLastVisitedFeed) {
        getUserPreferences(mApplicationContext).edit().putString(PREF_LAST_VISITED_FEED, prefLastVisitedFeed).apply();
    }

    public static String getLastVisitedFeed(final Context mApplicationContext) {
        // Returns null when no page has been saved, and the same holds for the friends,
        // notifications and more getters; callers must handle that case before loading a URL.
        return getUserPreferences(mApplicationContext).getString(PREF_LAST_VISITED_FEED, null);
    }

    public static void saveLastVisitedFeedScroll(final Context mApplicationContext, final int prefLastVisitedFeedScroll) {
        getUserPreferences(mApplicationContext).edit().putInt(PREF_LAST_VISITED_FEED_SCROLL, prefLastVisitedFeedScroll).apply();
    }

    public static int getLastVisitedFeedScroll(final Context mApplicationContext) {
        // A scroll offset that was never saved reads as 0, which is the top of the page.
        return getUserPreferences(mApplicationContext).getInt(PREF_LAST_VISITED_FEED_SCROLL, 0);
    }

    public static void saveLastVisitedFriends(final Context mApplicationContext, final String prefLastVisitedFriends) {
        getUserPreferences(mApplicationContext).edit().putString(PREF_LAST_VISITED_FRIENDS, prefLastVisitedFriends).apply();
    }

    public static String getLastVisitedFriends(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getString(PREF_LAST_VISITED_FRIENDS, null);
    }

    public static void saveLastVisitedFriendsScroll(final Context mApplicationContext, final int prefLastVisitedFriendsScroll) {
        getUserPreferences(mApplicationContext).edit().putInt(PREF_LAST_VISITED_FRIENDS_SCROLL, prefLastVisitedFriendsScroll).apply();
    }

    public static int getLastVisitedFriendsScroll(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getInt(PREF_LAST_VISITED_FRIENDS_SCROLL, 0);
    }

    public static void saveLastVisitedNotifs(final Context mApplicationContext, final String prefLastVisitedNotifs) {
        getUserPreferences(mApplicationContext).edit().putString(PREF_LAST_VISITED_NOTIFS, prefLastVisitedNotifs).apply();
    }

    public static String getLastVisitedNotifs(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getString(PREF_LAST_VISITED_NOTIFS, null);
    }

    public static void saveLastVisitedNotifsScroll(final Context mApplicationContext, final int prefLastVisitedNotifsScroll) {
        getUserPreferences(mApplicationContext).edit().putInt(PREF_LAST_VISITED_NOTIFS_SCROLL, prefLastVisitedNotifsScroll).apply();
    }

    public static int getLastVisitedNotifsScroll(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getInt(PREF_LAST_VISITED_NOTIFS_SCROLL, 0);
    }

    public static void saveLastVisitedMore(final Context mApplicationContext, final String prefLastVisitedMore) {
        getUserPreferences(mApplicationContext).edit().putString(PREF_LAST_VISITED_MORE, prefLastVisitedMore).apply();
    }

    public static String getPrefLastVisitedMore(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getString(PREF_LAST_VISITED_MORE, null);
    }

    public static void saveLastVisitedMoreScroll(final Context mApplicationContext, final int prefLastVisitedMoreScroll) {
        getUserPreferences(mApplicationContext).edit().putInt(PREF_LAST_VISITED_MORE_SCROLL, prefLastVisitedMoreScroll).apply();
    }

    public static int getLastVisitedMoreScroll(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getInt(PREF_LAST_VISITED_MORE_SCROLL, 0);
    }

    /**
     * Like every Boolean setter here, a null argument cannot be stored, since putBoolean takes a
     * primitive and auto-unboxing null throws.
     */
    public static void saveIsLocationAccessEnabled(final Context mApplicationContext, final Boolean prefLocationAccessEnabled) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_IS_LOCATION_ACCESS_ENABLED, prefLocationAccessEnabled).apply();
    }

    public static Boolean getIsLocationAccessEnabled(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_IS_LOCATION_ACCESS_ENABLED, false);
    }

    public static void saveIsChromeCustomTabsEnabled(final Context mApplicationContext, final Boolean prefIsChromeCustomTabsEnabled) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_IS_CHROME_CUSTOM_TABS_ENABLED, prefIsChromeCustomTabsEnabled).apply();
    }

    public static Boolean getIsChromeCustomTabsEnabled(final Context mApplicationContext) {
        // Defaults to true, so this feature is on until the user turns it off. The load-all-tabs,
        // collapse-toolbar, FAB and splash-screen getters also default to true; the other boolean
        // getters default to false.
        return getUserPreferences(mApplicationContext).getBoolean(PREF_IS_CHROME_CUSTOM_TABS_ENABLED, true);
    }

    public static void saveIsLoadAllTabsEnabled(final Context mApplicationContext, final Boolean prefIsLoadAllTabsEnabled) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_IS_LOAD_ALL_TABS_ENABLED, prefIsLoadAllTabsEnabled).apply();
    }

    public static Boolean getIsLoadAllTabsEnabled(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_IS_LOAD_ALL_TABS_ENABLED, true);
    }

    public static void saveLookFeel(final Context mApplicationContext, final int prefLookFeel) {
        getUserPreferences(mApplicationContext).edit().putInt(PREF_LOOK_FEEL, prefLookFeel).apply();
    }

    public static int getLookFeel(final Context mApplicationContext) {
        // An int code with a default of 0; this class does not limit which values can be stored.
        return getUserPreferences(mApplicationContext).getInt(PREF_LOOK_FEEL, 0);
    }

    public static void saveAppTheme(final Context mApplicationContext, final int appTheme) {
        getUserPreferences(mApplicationContext).edit().putInt(PREF_APP_THEME, appTheme).apply();
    }

    public static int getAppTheme(final Context mApplicationContext) {
        // Like the look-and-feel code, the theme is a plain int that defaults to 0 when unset.
        return getUserPreferences(mApplicationContext).getInt(PREF_APP_THEME, 0);
    }

    /**
     * The flag stays true in storage until setShouldRestart saves false, so a reader that acts on
     * it must reset it itself, or it will act again each time it checks.
     */
    public static Boolean getShouldRestart(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_SHOULD_RESTART, false);
    }

    public static void setShouldRestart(final Context mApplicationContext, final Boolean shouldRestart) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_SHOULD_RESTART, shouldRestart).apply();
    }

    public static void saveIsPortraitLockEnabled(final Context mApplicationContext, final Boolean prefPortraitLockEnabled) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_IS_PORTRAIT_LOCK_ENABLED, prefPortraitLockEnabled).apply();
    }

    public static Boolean getIsPortraitLockEnabled(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_IS_PORTRAIT_LOCK_ENABLED, false);
    }

    public static void saveIsCollapseToolbarEnabled(final Context mApplicationContext, final Boolean prefCollapseToolbarEnabled) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_IS_COLLAPSE_TOOLBAR_ENABLED, prefCollapseToolbarEnabled).apply();
    }

    public static Boolean getIsCollapseToolbarEnabled(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_IS_COLLAPSE_TOOLBAR_ENABLED, true);
    }

    public static void saveIsFabEnabled(final Context mApplicationContext, final Boolean prefIsFabEnabled) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_IS_FAB_ENABLED, prefIsFabEnabled).apply();
    }

    public static Boolean getIsFabEnabled(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_IS_FAB_ENABLED, true);
    }

    public static void saveIsSplashScreenEnabled(final Context mApplicationContext, final Boolean prefIsSplashScreenEnabled) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_IS_SPLASH_SCREEN_ENABLED, prefIsSplashScreenEnabled).apply();
    }

    public static Boolean getIsSplashScreenEnabled(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_IS_SPLASH_SCREEN_ENABLED, true);
    }

    public static void saveIsTopFeedPreferred(final Context mApplicationContext, final Boolean prefIsTopFeedPreferred) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_IS_TOP_FEED_PREFERRED, prefIsTopFeedPreferred).apply();
    }

    public static Boolean getIsTopFeedPreferred(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_IS_TOP_FEED_PREFERRED, false);
    }

    public static void saveIsSponsoredContentBlocked(final Context mApplicationContext, final Boolean prefIsSponsoredContentBlocked) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_IS_SPONSORED_CONTENT_BLOCKED, prefIsSponsoredContentBlocked).apply();
    }

    public static Boolean getIsSponsoredContentBlocked(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_IS_SPONSORED_CONTENT_BLOCKED, false);
    }

    public static void saveIsImageBlockEnabled(final Context mApplicationContext, final Boolean prefIsImageBlockEnabled) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_IS_IMAGE_BLOCK_ENABLED, prefIsImageBlockEnabled).apply();
    }

    public static Boolean getIsImageBlockEnabled(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_IS_IMAGE_BLOCK_ENABLED, false);
    }

    public static void saveIsOfflineModeEnabled(final Context mApplicationContext, final Boolean prefIsOfflineModeEnabled) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_IS_OFFLINE_MODE_ENABLED, prefIsOfflineModeEnabled).apply();
    }

    public static Boolean getIsOfflineModeEnabled(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_IS_OFFLINE_MODE_ENABLED, false);
    }

    public static void saveIsClearCacheTrue(final Context mApplicationContext, final Boolean prefIsClearCacheTrue) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_IS_CLEAR_CACHE_TRUE, prefIsClearCacheTrue).apply();
    }

    public static Boolean getIsClearCacheTrue(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_IS_CLEAR_CACHE_TRUE, false);
    }

    public static void saveIsPowerSavingModeEnabled(final Context mApplicationContext, final Boolean prefIsPowerSavingModeEnabled) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_IS_POWER_SAVING_MODE_ENABLED, prefIsPowerSavingModeEnabled).apply();
    }

    /**
     * shouldRefresh reads this value to pick its staleness threshold.
     */
    public static Boolean getIsPowerSavingModerEnabled(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_IS_POWER_SAVING_MODE_ENABLED, false);
    }

    public static void saveShouldHideWebView(final Context mApplicationContext, final Boolean prefShouldHideWebView) {
        getUserPreferences(mApplicationContext).edit().putBoolean(PREF_SHOULD_HIDE_WEBVIEW, prefShouldHideWebView).apply();
    }

    public static Boolean getShouldHideWebView(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(PREF_SHOULD_HIDE_WEBVIEW, false);
    }

    public static void saveLastOpened(final Context mApplicationContext) {
        // Stores the wall-clock time in epoch milliseconds. apply updates the in-memory copy at
        // once and writes to disk in the background, so a shouldRefresh call straight after
        // already sees the new time.
        getUserPreferences(mApplicationContext).edit().putLong(TIME_LAST_OPENED, System.currentTimeMillis()).apply();
    }

    public static void clearLastOpened(final Context mApplicationContext) {
        // Writes 0 rather than removing the key; shouldRefresh treats 0 the same as a missing
        // value and reports no refresh.
        getUserPreferences(mApplicationContext).edit().putLong(TIME_LAST_OPENED, 0).apply();
    }

    /**
     * Returns true only when a last-opened time exists and more than the threshold has passed
     * since it was saved.
     */
    public static boolean shouldRefresh(final Context mApplicationContext) {
        final int timeToRefresh; //Let's be smart about our refreshing habits
        // The threshold is 900000 ms (15 minutes) with power saving on and 300000 ms (5 minutes)
        // otherwise. For example, with power saving off and the app last opened 6 minutes ago, the
        // gap of 360000 is greater than 300000, so the method returns true. With power saving on,
        // the same gap stays below 900000 and the method returns false.
        if (getIsPowerSavingModerEnabled(mApplicationContext))
            timeToRefresh = 900000; //15 mins
        else
            timeToRefresh = 300000; //5 mins

        long now = System.currentTimeMillis();
        // A missing key reads as 0, the same as clearLastOpened. Because of the check below, both
        // cases return false, so an app that never recorded a time is not refreshed.
        long timeLastOpened = getUserPreferences(mApplicationContext).getLong(TIME_LAST_OPENED, 0);
        Log.d("Time Since", String.valueOf(now - timeLastOpened));
        Log.d("Should refresh", String.valueOf(timeLastOpened != 0 && (now - timeLastOpened) > timeToRefresh));
        // The comparison is strict, so a gap of exactly 300000 does not trigger a refresh. If the
        // device clock moves backwards, now minus timeLastOpened can be negative, and the result
        // is then false.
        return timeLastOpened != 0 && (now - timeLastOpened) > timeToRefresh;
    }

    /**
     * The flag is persisted, so after the process is killed it still holds whatever value was last
     * saved, not the live state of the screen.
     */
    public static void saveIsMainActivityVisible(final Context mApplicationContext, final Boolean isVisible) {
        getUserPreferences(mApplicationContext).edit().putBoolean(IS_MAINACTIVITY_VISIBLE, isVisible).apply();
    }

    public static Boolean getIsMainActivityVisible(final Context mApplicationContext) {
        return getUserPreferences(mApplicationContext).getBoolean(IS_MAINACTIVITY_VISIBLE, false);
    }

    /**
     * Stores whatever millisecond value the caller passes; this method does not read the clock
     * itself.
     */
    public static void saveNotifsLastChecked(final Context mApplicationContext, final long now) {
        getUserPreferences(mApplicationContext).edit().putLong(NOTIFS_LAST_CHECKED, now).apply();
    }

    /**
     * When no value has been saved, the caller's now is returned, so the time elapsed since the
     * last check works out to zero rather than to the full time since the epoch.
     */
    public static long getNotifsLastChecked(final Context mApplicationContext, long now) {
       return getUserPreferences(mApplicationContext).getLong(NOTIFS_LAST_CHECKED, now);
    }
}
