/*
 * Holds the app's settings and saved run state in one SharedPreferences file, each value under a
 * fixed string key with a getter and usually a saver. Every call opens the file again through
 * getUserPreferences, and every save uses apply, which updates the in-memory copy at once and
 * writes to disk later, so a getter right after a save already sees the new value. A few values
 * are stored in derived form: timestamps as wall-clock milliseconds, bookmarks and filters as JSON
 * text, night hours as "HHmm" strings, and the default user agent as a string computed once. Some
 * pairs only work together, such as saveLastOpened with shouldRefresh and saveAppVersion with
 * getAppVersion.
 */
package com.gartevia.studios.swipeforfacebookfree.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.util.Log;
import android.webkit.WebSettings;

import com.gartevia.studios.swipeforfacebookfree.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * These are static accessors for app settings kept in one private SharedPreferences file. Each
 * getter returns a fixed default when its key has never been saved. Boolean parameters are unboxed
 * by putBoolean, so passing null throws NullPointerException.
 */
public class UserPrefs {

    /**
     * These strings are the keys stored on disk; renaming one makes its getter return the default,
     * because the value saved under the old key is no longer read.
     */
    private static final String PREF_IS_NOTIFS_ENABLED = "isNotifsEnabled";
    private static final String PREF_IS_MESSAGES_ENABLED = "isMessagesEnabled";
    private static final String PREF_NOTIF_SYNC_FREQUENCY = "notifSyncFrequency";
    /**
     * This class only reads this key; it has no saver for it.
     */
    private static final String PREF_IS_QUIET_HOURS_ENABLED = "isQuietHoursEnabled";

    private static final String PREF_IS_LOCATION_ACCESS_ENABLED = "isLocationAccessEnabled";
    /**
     * Also read only here, through getIsChromeCustomTabsEnabled.
     */
    private static final String PREF_IS_CHROME_CUSTOM_TABS_ENABLED = "isChromeCustomTabsEnabled";
    private static final String PREF_IS_LOAD_ALL_TABS_ENABLED = "isLoadAllTabsEnabled";
    private static final String PREF_LOOK_FEEL = "lookFeel";
    private static final String PREF_APP_THEME = "appTheme";
    private static final String PREF_SHOULD_RESTART = "shouldRestart";
    private static final String PREF_IS_COLLAPSE_TOOLBAR_ENABLED = "isCollapseToolbarEnabled";
    private static final String PREF_IS_FAB_ENABLED = "isFabEnabled";
    private static final String PREF_IS_SPLASH_SCREEN_ENABLED = "isSplashScreenEnabled";
    private static final String PREF_IS_TOP_FEED_PREFERRED= "isTopFeedPreferred";
    private static final String PREF_IS_IMAGE_BLOCK_ENABLED= "isImageBlockEnabled";
    private static final String PREF_IS_CLEAR_CACHE_TRUE = "isClearCacheTrue";
    private static final String PREF_IS_POWER_SAVING_MODE_ENABLED = "isPowerSavingModeEnabled";
    private static final String PREF_SHOULD_HIDE_WEBVIEW = "shouldHideWebView";
    /**
     * Keys without the PREF_ prefix hold timestamps and run state saved by the app itself, not
     * choices made in settings.
     */
    private static final String TIME_LAST_OPENED = "timeLastOpened";
    /**
     * The lower-case "v" is part of the stored key, so it has to stay as written for saved values
     * to keep being read.
     */
    private static final String IS_MAINACTIVITY_VISIBLE = "isMainActivityvisible";
    private static final String LAST_NOTIF_TEXT = "NotifsLastText";
    private static final String NOTIFS_LAST_CHECKED = "NotifsLastChecked";

    private static final String PREF_IS_SECURITY_LOCK_ENABLED = "isSecurityLockEnabled";
    private static final String PREF_SECURITY_PIN = "securityPIN";
    private static final String PREF_IS_FINGERPRINT_LOCK_ENABLED = "isFingerprintLockEnabled";
    private static final String PREF_IS_PASSWORD_REQUIRED = "isPasswordRequired";
    private static final String PREF_OVERRIDE_PASSWORD_REQUIRED = "overridePasswordRequired";
    private static final String PREF_SHOULD_RELAUNCH = "shouldRelaunch";
    private static final String PREF_CURRENT_THEME = "currentTheme";
    /**
     * The key for the stored version; APP_VERSION below is the value written under it.
     */
    private static final String PREF_APP_VERSION = "appVersion";
    private static final String PREF_BOOKMARKS = "bookmarks";
    private static final String PREF_IS_PEEK_ENABLED = "isPeekEnabled";
    private static final String PREF_IS_CONFIRM_CLOSE_ENABLED = "isConfirmCloseEnabled";
    private static final String PREF_IS_SWIPE_TABS_ENABLED = "isSwipeTabsEnabled";
    private static final String PREF_IS_NIGHT_THEME_ENABLED = "isNightThemeEnabled";
    private static final String PREF_NIGHT_THEME = "nightTheme";
    private static final String PREF_NIGHT_THEME_HOURS_START = "nightThemeHoursStart";
    private static final String PREF_NIGHT_THEME_HOURS_END = "nightThemeHoursEnd";
    private static final String PREF_IS_NOTIFS_SHORTCUT_ENABLED = "isNotifsShortcutEnabled";
    private static final String PREF_IS_MESSAGES_SHORTCUT_ENABLED = "isMessagesShortcutEnabled";
    private static final String PREF_IS_MESSAGES_OPTIMIZED = "isMessagesOptimized";
    private static final String PREF_IS_NOTIF_SOUND_ENABLED = "isNotifSoundEnabled";
    private static final String PREF_IS_NOTIF_LED_ENABLED = "isNotifLedEnabled";
    private static final String PREF_IS_NOTIF_VIBRATION_ENABLED = "isNotifVibrationEnabled";
    private static final String PREF_NOTIF_SOUND = "notifSound";
    private static final String PREF_IS_FOREGROUND_SYNC_ENABLED = "isForegroundSyncEnabled";
    private static final String PREF_IS_COMPOSER_HIDDEN = "isComposerHidden";
    private static final String PREF_IS_PEOPLE_HIDDEN = "isPeopleHidden";
    private static final String PREF_IS_TEXT_SELECTABLE = "isTextSelectable";
    private static final String PREF_OPEN_LINKS_WITH = "openLinksWith";
    private static final String PREF_APP_LANGUAGE = "appLanguage";
    private static final String PREF_MESSAGING_CLIENT = "messagingClient";
    private static final String PREF_FONT_SIZE = "fontSize";
    private static final String PREF_IS_MESSAGES_ANNOUNCEMENT_SHOWN = "isMessagesAnnouncementShown";
    private static final String PREF_IS_ANNOUNCEMENT_SHOWN = "isAnnouncementShown";
    private static final String PREF_IS_MATERIAL = "isMaterial";
    private static final String PREF_IS_NOTIF_FILTERS_ENABLED = "isNotifFiltersEnabled";
    private static final String PREF_FILTERS = "filters";
    private static final String PREF_NOTIFIED_ONLY = "notifiedOnly";
    /**
     * Holds the cached result of getDefaultUserAgent.
     */
    private static final String PREF_DEFAULT_USER_AGENT = "defaultUserAgent";
    private static final String LAST_TIME_MESSAGES_OPENED = "lastTimeMessagesOpened";

    /**
     * The version string the main screens compare with to decide whether to show the "updated"
     * snackbar. saveAppVersion stores exactly this value.
     */
    private static final String APP_VERSION = "6.2.3";

    /**
     * These 24 keys are stored directly in the same preference file as the other settings. Their
     * order defines the index used by getIsHourQuiet, so reordering them changes which stored hour
     * an index reads.
     */
    public static final String[] hours = { "qh1", "qh2", "qh3", "qh4", "qh5", "qh6", "qh7", "qh8", "qh9",
                                    "qh10", "qh11", "qh12", "qh13", "qh14", "qh15", "qh16", "qh17", "qh18",
                                    "qh19", "qh20", "qh21", "qh22", "qh23", "qh24"};


    /**
     * It is public, so the same file, including the qh keys listed in hours, can also be opened
     * directly with it.
     */
    public static SharedPreferences getUserPreferences(Context context) {
        // All accessors share this one file name. Changing the name would make every getter fall
        // back to its default, because values saved under the old name would no longer be read.
        return context.getSharedPreferences(
                "com.gartevia.studios.swipeforfacebookfree", Context.MODE_PRIVATE);
    }

    public static void saveIsNotifsEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_NOTIFS_ENABLED, preference).apply();
    }
    public static Boolean getIsNotifsEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_NOTIFS_ENABLED, false);
    }

    public static void saveIsMessagesEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_MESSAGES_ENABLED, preference).apply();
    }
    public static Boolean getIsMessagesEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_MESSAGES_ENABLED, false);
    }

    /**
     * Takes milliseconds, the same unit getNotifSyncFrequency returns; for example 1800000 stores
     * 30 minutes.
     */
    public static void saveNotifSyncFrequency(Context context, int preference) {
        getUserPreferences(context).edit().putInt(PREF_NOTIF_SYNC_FREQUENCY, preference).apply();
    }
    public static int getNotifSyncFrequency(Context context) {
        // The value is in milliseconds. The default of 3600000 ms is 60 minutes.
        return getUserPreferences(context).getInt(PREF_NOTIF_SYNC_FREQUENCY, 3600000);
    }

    public static Boolean getIsQuietHoursEnabled(Context context) {
        // Only the on/off switch; which hours are quiet is read hour by hour through
        // getIsHourQuiet.
        return getUserPreferences(context).getBoolean(PREF_IS_QUIET_HOURS_ENABLED, false);
    }

    /**
     * hour is a zero-based index from 0 to 23, so hour 0 reads "qh1" and hour 23 reads "qh24". Any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    public static Boolean getIsHourQuiet(Context context, int hour){
        // An hour that was never saved reads false, so with nothing stored no hour is quiet.
        return getUserPreferences(context).getBoolean(hours[hour], false);
    }


    public static void saveIsLocationAccessEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_LOCATION_ACCESS_ENABLED, preference).apply();
    }
    public static Boolean getIsLocationAccessEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_LOCATION_ACCESS_ENABLED, false);
    }


    /**
     * LinkUtils chooses custom tabs through getOpenLinksWith, not through this key.
     */
    public static Boolean getIsChromeCustomTabsEnabled(Context context) {
        // Unset reads as true.
        return getUserPreferences(context).getBoolean(PREF_IS_CHROME_CUSTOM_TABS_ENABLED, true);
    }


    public static void saveIsLoadAllTabsEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_LOAD_ALL_TABS_ENABLED, preference).apply();
    }
    public static Boolean getIsLoadAllTabsEnabled(Context context) {
        // Unlike most switches here, loading all tabs is on until it is saved false.
        return getUserPreferences(context).getBoolean(PREF_IS_LOAD_ALL_TABS_ENABLED, true);
    }


    public static void saveLookFeel(Context context, int layout) {
        getUserPreferences(context).edit().putInt(PREF_LOOK_FEEL, layout).apply();
    }
    public static int getLookFeel(Context context) {
        // An unset look-and-feel reads as 0. The app theme getter uses the same default.
        return getUserPreferences(context).getInt(PREF_LOOK_FEEL, 0);
    }

    /**
     * Uses a different key from saveCurrentTheme, so the chosen theme and the theme last applied
     * are stored separately.
     */
    public static void saveAppTheme(Context context, int theme) {
        getUserPreferences(context).edit().putInt(PREF_APP_THEME, theme).apply();
    }
    public static int getAppTheme(Context context) {
        return getUserPreferences(context).getInt(PREF_APP_THEME, 0);
    }

    public static Boolean getShouldRestart(Context context) {
        // Keeps its last saved value until setShouldRestart is called again; reading it does not
        // clear it.
        return getUserPreferences(context).getBoolean(PREF_SHOULD_RESTART, false);
    }
    public static void setShouldRestart(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_SHOULD_RESTART, preference).apply();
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


    public static void saveIsImageBlockEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_IMAGE_BLOCK_ENABLED, preference).apply();
    }
    public static Boolean getIsImageBlockEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_IMAGE_BLOCK_ENABLED, false);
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
     * The getter is spelled "Moder" while the saver is not. Both use the same key.
     */
    public static Boolean getIsPowerSavingModerEnabled(Context context) {
        // shouldRefresh reads this switch to pick its longer threshold.
        return getUserPreferences(context).getBoolean(PREF_IS_POWER_SAVING_MODE_ENABLED, false);
    }


    public static Boolean getShouldHideWebView(Context context) {
        // Read only; no saver in this class writes this key.
        return getUserPreferences(context).getBoolean(PREF_SHOULD_HIDE_WEBVIEW, false);
    }


    public static void saveLastOpened(Context context) {
        // This stores wall-clock milliseconds, which shouldRefresh later subtracts from the
        // current time.
        getUserPreferences(context).edit().putLong(TIME_LAST_OPENED, System.currentTimeMillis()).apply();
    }

    /**
     * This returns true only when an open time has been saved and more than the threshold has
     * passed since then. For example, 600000 ms (10 minutes) after the last open, it returns true
     * normally and false in power saving mode.
     */
    public static boolean shouldRefresh(Context context) {

        // In milliseconds, to match the System.currentTimeMillis values stored by saveLastOpened.
        int timeToRefresh;

        // A longer threshold applies when power saving mode is on, so refreshes happen less often.
        if (getIsPowerSavingModerEnabled(context)){
            timeToRefresh = 900000; // 15 minutes
        }
        else {
            timeToRefresh = 300000; // 5 minutes
        }

        // Example: power saving off and the last open 6 minutes ago gives 360000 ms, which is more
        // than 300000 ms, so the result is true.
        long currentTime = System.currentTimeMillis();
        // A value of 0 means saveLastOpened has never run. In that case the check below returns
        // false, so the first launch never triggers a refresh.
        long lastTime = getUserPreferences(context).getLong(TIME_LAST_OPENED, 0);
        // When nothing was saved, lastTime is 0 and this logs the full current epoch time in
        // milliseconds.
        Log.d("Time Since", String.valueOf(currentTime - lastTime));
        Log.d("Should refresh", String.valueOf(lastTime != 0 && currentTime - lastTime > timeToRefresh));
        // The comparison is strict, so an elapsed time exactly equal to the threshold returns
        // false. If the wall clock moved backwards, the difference is negative and the result is
        // also false.
        return lastTime != 0 && currentTime - lastTime > timeToRefresh;

    }

    public static void saveIsMainActivityVisible(Context context, Boolean visible) {
        getUserPreferences(context).edit().putBoolean(IS_MAINACTIVITY_VISIBLE, visible).apply();
    }
    public static Boolean getIsMainActivityVisible(Context context) {
        // The flag is persisted, so it keeps its last saved value across process restarts until it
        // is saved again.
        return getUserPreferences(context).getBoolean(IS_MAINACTIVITY_VISIBLE, false);
    }

    public static void saveLastNotification(Context context, String date) {
        // Stores the string exactly as passed under the last-notification-text key; a null removes
        // it and the getter returns "nothing" again.
        getUserPreferences(context).edit().putString(LAST_NOTIF_TEXT, date).apply();
    }
    public static String getLastNotification(Context context) {
        // Returns "nothing" when no notification text has been saved.
        return getUserPreferences(context).getString(LAST_NOTIF_TEXT, "nothing");
    }

    public static void saveNotifsLastChecked(Context context, long now) {
        // Stored as passed; getNotifsLastChecked returns it in whatever unit the caller used.
        getUserPreferences(context).edit().putLong(NOTIFS_LAST_CHECKED, now).apply();
    }
    /**
     * The caller's now is returned when nothing has been saved, so the time elapsed since the last
     * check comes out as zero on the first call.
     */
    public static long getNotifsLastChecked(Context context, long now) {
        return getUserPreferences(context).getLong(NOTIFS_LAST_CHECKED, now);
    }


    // Security lock

    public static void saveIsSecurityLockEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_SECURITY_LOCK_ENABLED, preference).apply();
    }
    public static Boolean getIsSecurityLockEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_SECURITY_LOCK_ENABLED, false);
    }

    public static void saveSecurityPIN(Context context, String pin) {
        // A null pin removes the key, so getSecurityPIN reads null (no PIN) again.
        getUserPreferences(context).edit().putString(PREF_SECURITY_PIN, pin).apply();
    }
    public static String getSecurityPIN(Context context) {
        // Returns null when no PIN has been set.
        return getUserPreferences(context).getString(PREF_SECURITY_PIN, null);
    }

    public static void saveIsFingerprintLockEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_FINGERPRINT_LOCK_ENABLED, preference).apply();
    }
    public static Boolean getIsFingerprintLockEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_FINGERPRINT_LOCK_ENABLED, false);
    }

    public static void saveIsPasswordRequired(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_PASSWORD_REQUIRED, preference).apply();
    }
    public static Boolean getIsPasswordRequired(Context context) {
        // Defaults to true, so an unset value counts as password required.
        return getUserPreferences(context).getBoolean(PREF_IS_PASSWORD_REQUIRED, true);
    }

    public static void saveOverridePasswordRequired(Context context, Boolean preference) {
        // LinkUtils.handleLongClicks saves false here just before opening a peek card.
        getUserPreferences(context).edit().putBoolean(PREF_OVERRIDE_PASSWORD_REQUIRED, preference).apply();
    }
    public static Boolean getOverridePasswordRequired(Context context) {
        // Defaults to true. The lock screen shows only while this is true, and in-app navigation
        // sets it to false just before leaving.
        return getUserPreferences(context).getBoolean(PREF_OVERRIDE_PASSWORD_REQUIRED, true);
    }


    // Restart, theme and version state

    public static Boolean getShouldRelaunch(Context context) {
        // Same pattern as getShouldRestart: it keeps its saved value until setShouldRelaunch
        // changes it.
        return getUserPreferences(context).getBoolean(PREF_SHOULD_RELAUNCH, false);
    }
    public static void setShouldRelaunch(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_SHOULD_RELAUNCH, preference).apply();
    }

    public static void saveCurrentTheme(Context context, int theme) {
        getUserPreferences(context).edit().putInt(PREF_CURRENT_THEME, theme).apply();
    }
    public static int getCurrentTheme(Context context) {
        // The theme last applied by the main screens. Unset reads as 0, the default app theme.
        return getUserPreferences(context).getInt(PREF_CURRENT_THEME, 0);
    }

    public static void saveAppVersion(Context context) {
        // Stores the current version literal, the same one the main screens compare with.
        getUserPreferences(context).edit().putString(PREF_APP_VERSION, APP_VERSION).apply();
    }
    public static String getAppVersion(Context context) {
        // Returns "1.0" until saveAppVersion has run.
        return getUserPreferences(context).getString(PREF_APP_VERSION, "1.0");
    }


    // Bookmarks

    /**
     * The list is kept as one JSON array of {"title", "url"} objects, in list order. A null title
     * or URL is left out of its object and reads back as null.
     */
    public static void saveBookmarks(Context context, ArrayList<Bookmark> bookmarks) {
        // Built fresh on each call, so the stored string always replaces the whole previous list.
        JSONArray array = new JSONArray();
        try {
            for (Bookmark bookmark : bookmarks) {
                JSONObject object = new JSONObject();
                // JSONObject.put with a null value removes the key, which is why a null title is
                // absent from its object.
                object.put("title", bookmark.getTitle());
                object.put("url", bookmark.getUrl());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty list saves "[]", which getBookmarks reads back as an empty list.
        getUserPreferences(context).edit().putString(PREF_BOOKMARKS, array.toString()).apply();
    }

    /**
     * Never null. A missing key gives an empty list, and so does unparseable JSON (logged).
     */
    public static ArrayList<Bookmark> getBookmarks(Context context) {
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        try {
            // The "[]" fallback makes a missing key parse to an empty array rather than fail.
            JSONArray array = new JSONArray(getUserPreferences(context).getString(PREF_BOOKMARKS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object throws here, ending the loop; the bookmarks
                // read before it are still returned.
                JSONObject object = array.getJSONObject(i);
                Bookmark bookmark = new Bookmark();
                // optString with a null fallback gives null for a missing field, matching how
                // saveBookmarks drops null fields.
                bookmark.setTitle(object.optString("title", null));
                bookmark.setUrl(object.optString("url", null));
                bookmarks.add(bookmark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bookmarks;
    }


    // Browsing and layout settings

    public static void saveIsPeekEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_PEEK_ENABLED, preference).apply();
    }
    public static Boolean getIsPeekEnabled(Context context) {
        // Defaults to true, so peek cards are on until saved false.
        return getUserPreferences(context).getBoolean(PREF_IS_PEEK_ENABLED, true);
    }

    public static void saveIsConfirmCloseEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_CONFIRM_CLOSE_ENABLED, preference).apply();
    }
    public static Boolean getIsConfirmCloseEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_CONFIRM_CLOSE_ENABLED, false);
    }

    public static void saveIsSwipeTabsEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_SWIPE_TABS_ENABLED, preference).apply();
    }
    public static Boolean getIsSwipeTabsEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_SWIPE_TABS_ENABLED, true);
    }

    /**
     * LinkUtils.openElsewhere treats 0 as a custom tab, 1 as the browser and any other value as
     * the in-app browser.
     */
    public static void saveOpenLinksWith(Context context, int option) {
        getUserPreferences(context).edit().putInt(PREF_OPEN_LINKS_WITH, option).apply();
    }
    public static int getOpenLinksWith(Context context) {
        // An index into R.array.open_links_with_options. Unset reads as 0, the first option.
        return getUserPreferences(context).getInt(PREF_OPEN_LINKS_WITH, 0);
    }

    public static void saveIsComposerHidden(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_COMPOSER_HIDDEN, preference).apply();
    }
    public static Boolean getIsComposerHidden(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_COMPOSER_HIDDEN, false);
    }

    public static void saveIsPeopleHidden(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_PEOPLE_HIDDEN, preference).apply();
    }
    public static Boolean getIsPeopleHidden(Context context) {
        // Defaults to true, unlike the composer, which stays shown until it is saved hidden.
        return getUserPreferences(context).getBoolean(PREF_IS_PEOPLE_HIDDEN, true);
    }

    public static void saveIsTextSelectable(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_TEXT_SELECTABLE, preference).apply();
    }
    public static Boolean getIsTextSelectable(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_TEXT_SELECTABLE, true);
    }

    /**
     * No range check is made; any int is stored as given.
     */
    public static void saveFontSize(Context context, int size) {
        getUserPreferences(context).edit().putInt(PREF_FONT_SIZE, size).apply();
    }
    public static int getFontSize(Context context) {
        // A text zoom percentage; 100 is the normal size.
        return getUserPreferences(context).getInt(PREF_FONT_SIZE, 100);
    }

    public static Boolean getIsMaterial(Context context) {
        // Read only; this class has no saver for it.
        return getUserPreferences(context).getBoolean(PREF_IS_MATERIAL, false);
    }

    public static void saveAppLanguage(Context context, String language) {
        getUserPreferences(context).edit().putString(PREF_APP_LANGUAGE, language).apply();
    }
    /**
     * Returns the saved language code. Until one is saved, the device locale is used when
     * R.array.supported_languages lists it ("pt_BR" before "pt"), and "en" otherwise. Never null.
     */
    public static String getAppLanguage(Context context) {
        // null as the fallback tells an unset language apart from any saved code.
        String language = getUserPreferences(context).getString(PREF_APP_LANGUAGE, null);
        if (language != null) {
            return language;
        }

        List<String> supported = Arrays.asList(context.getResources().getStringArray(R.array.supported_languages));
        Locale locale = Locale.getDefault();
        // Example: language "pt" with country "BR" gives "pt_BR"; with an empty country the string
        // ends in "_", so usually only the plain language can match.
        String languageWithCountry = locale.getLanguage() + "_" + locale.getCountry();
        if (supported.contains(languageWithCountry)) {
            return languageWithCountry;
        } else if (supported.contains(locale.getLanguage())) {
            // Example: "fr_CA" not listed but "fr" listed returns "fr".
            return locale.getLanguage();
        }
        // Computed anew on each call until a language is saved; the fallback is never stored here.
        return "en";
    }

    /**
     * Computed once from the system WebView and then kept in the preferences.
     */
    public static String getDefaultUserAgent(Context context) {
        String userAgent = getUserPreferences(context).getString(PREF_DEFAULT_USER_AGENT, null);
        if (userAgent == null) {
            // Computed only when nothing is cached; afterwards the saved string is returned even
            // if the system WebView's agent changes.
            userAgent = WebSettings.getDefaultUserAgent(context);
            // Saved so later calls, such as those from LinkUtils.handleMessagingClient on each
            // page, skip this computation.
            getUserPreferences(context).edit().putString(PREF_DEFAULT_USER_AGENT, userAgent).apply();
        }
        return userAgent;
    }


    // Night theme

    public static void saveIsNightThemeEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_NIGHT_THEME_ENABLED, preference).apply();
    }
    public static Boolean getIsNightThemeEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_NIGHT_THEME_ENABLED, false);
    }

    public static void saveNightTheme(Context context, int theme) {
        getUserPreferences(context).edit().putInt(PREF_NIGHT_THEME, theme).apply();
    }
    public static int getNightTheme(Context context) {
        // Defaults to 1, unlike the app theme, which defaults to 0.
        return getUserPreferences(context).getInt(PREF_NIGHT_THEME, 1);
    }

    /**
     * The night hours are "HHmm" strings, for example "1900" for 7:00 PM.
     */
    public static void saveNightThemeHoursStart(Context context, String time) {
        // Stored exactly as passed; getNightThemeHoursText is the reader here that parses it.
        getUserPreferences(context).edit().putString(PREF_NIGHT_THEME_HOURS_START, time).apply();
    }
    public static String getNightThemeHoursStart(Context context) {
        return getUserPreferences(context).getString(PREF_NIGHT_THEME_HOURS_START, "1900");
    }

    public static void saveNightThemeHoursEnd(Context context, String time) {
        getUserPreferences(context).edit().putString(PREF_NIGHT_THEME_HOURS_END, time).apply();
    }
    public static String getNightThemeHoursEnd(Context context) {
        // With the defaults the end is earlier than the start, so the night range runs past
        // midnight, from 19:00 to 06:00.
        return getUserPreferences(context).getString(PREF_NIGHT_THEME_HOURS_END, "0600");
    }

    /**
     * The night hours for display, for example "07:00 PM - 06:00 AM" with the defaults. A stored
     * value that does not parse is shown as stored.
     */
    public static String getNightThemeHoursText(Context context) {
        String start = getNightThemeHoursStart(context);
        String end = getNightThemeHoursEnd(context);
        // Both formats use the default locale, so the "a" marker prints in the device language,
        // for example "PM" in English.
        SimpleDateFormat storedFormat = new SimpleDateFormat("HHmm", Locale.getDefault());
        SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        try {
            // A value that cannot be read as HHmm throws ParseException, handled below.
            Date startDate = storedFormat.parse(start);
            Date endDate = storedFormat.parse(end);
            // Example: "1930" and "0745" give "07:30 PM - 07:45 AM" in an English locale.
            return displayFormat.format(startDate) + " - " + displayFormat.format(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // Falls back to the raw stored strings, for example "1900 - 0600".
            return start + " - " + end;
        }
    }


    // Notifications and messages

    public static void saveIsNotifsShortcutEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_NOTIFS_SHORTCUT_ENABLED, preference).apply();
    }
    public static Boolean getIsNotifsShortcutEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_NOTIFS_SHORTCUT_ENABLED, false);
    }

    public static void saveIsMessagesShortcutEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_MESSAGES_SHORTCUT_ENABLED, preference).apply();
    }
    public static Boolean getIsMessagesShortcutEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_MESSAGES_SHORTCUT_ENABLED, false);
    }

    public static void saveIsMessagesOptimized(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_MESSAGES_OPTIMIZED, preference).apply();
    }
    public static Boolean getIsMessagesOptimized(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_MESSAGES_OPTIMIZED, false);
    }

    public static void saveLastTimeMessagesOpened(Context context) {
        // LinkUtils.handleMessagingClient calls this for every message page it handles, so the
        // value follows the latest such load.
        getUserPreferences(context).edit().putLong(LAST_TIME_MESSAGES_OPENED, System.currentTimeMillis()).apply();
    }
    public static long getLastTimeMessagesOpened(Context context) {
        // Wall-clock milliseconds; 0 when never saved.
        return getUserPreferences(context).getLong(LAST_TIME_MESSAGES_OPENED, 0);
    }

    public static void saveIsNotifSoundEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_NOTIF_SOUND_ENABLED, preference).apply();
    }
    public static Boolean getIsNotifSoundEnabled(Context context) {
        // Sound, LED and vibration all default to true, so notifications use all three until each
        // is turned off.
        return getUserPreferences(context).getBoolean(PREF_IS_NOTIF_SOUND_ENABLED, true);
    }

    public static void saveIsNotifLedEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_NOTIF_LED_ENABLED, preference).apply();
    }
    public static Boolean getIsNotifLedEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_NOTIF_LED_ENABLED, true);
    }

    public static void saveIsNotifVibrationEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_NOTIF_VIBRATION_ENABLED, preference).apply();
    }
    public static Boolean getIsNotifVibrationEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_NOTIF_VIBRATION_ENABLED, true);
    }

    public static void saveNotifSound(Context context, String uri) {
        // As with the PIN, a null uri removes the key, so the getter returns the default sound
        // again.
        getUserPreferences(context).edit().putString(PREF_NOTIF_SOUND, uri).apply();
    }
    /**
     * The fallback URI is looked up on every read while the key is unset and is never saved.
     */
    public static String getNotifSound(Context context) {
        // A ringtone URI string. Unset reads as the system default notification sound.
        return getUserPreferences(context).getString(PREF_NOTIF_SOUND, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
    }

    public static void saveIsForegroundSyncEnabled(Context context, Boolean preference) {
        getUserPreferences(context).edit().putBoolean(PREF_IS_FOREGROUND_SYNC_ENABLED, preference).apply();
    }
    public static Boolean getIsForegroundSyncEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_FOREGROUND_SYNC_ENABLED, false);
    }

    public static void saveMessagingClient(Context context, int client) {
        // LinkUtils treats 0-4 as web clients and 5-7 as apps; values outside 0-7 reach its
        // default branches.
        getUserPreferences(context).edit().putInt(PREF_MESSAGING_CLIENT, client).apply();
    }
    public static int getMessagingClient(Context context) {
        // 0 to 7, in the order of the settings list. Unset reads as 0, m.facebook.com/messages.
        return getUserPreferences(context).getInt(PREF_MESSAGING_CLIENT, 0);
    }

    public static Boolean getIsNotifFiltersEnabled(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_NOTIF_FILTERS_ENABLED, false);
    }

    public static Boolean getNotifiedOnly(Context context) {
        return getUserPreferences(context).getBoolean(PREF_NOTIFIED_ONLY, false);
    }

    /**
     * The filters are one JSON array of strings, in list order. Never null: a missing key gives
     * an empty list, and so does unparseable JSON (logged).
     */
    public static ArrayList<String> getFilters(Context context) {
        ArrayList<String> filters = new ArrayList<>();
        try {
            // This class has no saver for filters; a missing key parses from the "[]" fallback to
            // an empty list.
            JSONArray array = new JSONArray(getUserPreferences(context).getString(PREF_FILTERS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // An element that cannot be read as a string ends the loop, keeping the filters
                // read before it.
                filters.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filters;
    }


    // One-time dialogs

    /**
     * "Meesages" is spelled the same way in the getter and the saver, and both use one key.
     */
    public static void saveIsMeesagesAnnouncementShown(Context context) {
        // Always stores true; this class has no way to set the flag back to false.
        getUserPreferences(context).edit().putBoolean(PREF_IS_MESSAGES_ANNOUNCEMENT_SHOWN, true).apply();
    }
    public static Boolean getIsMeesagesAnnouncementShown(Context context) {
        return getUserPreferences(context).getBoolean(PREF_IS_MESSAGES_ANNOUNCEMENT_SHOWN, false);
    }

    public static void saveIsAnnouncementShown(Context context) {
        // Only the saver exists here; no getter in this class reads this key.
        getUserPreferences(context).edit().putBoolean(PREF_IS_ANNOUNCEMENT_SHOWN, true).apply();
    }

}
