/*
 * Keeps the app's user settings as typed getters and setters over one private SharedPreferences
 * file, which getPreferences opens and getEditor edits. Each getter reads one key with a fallback
 * fixed in code, and each setter writes one key and persists it, mostly with asynchronous apply()
 * and for a few security and sync keys with synchronous commit(). A few methods do more than a
 * single read: getAppLanguage picks and stores a language on first use, isPinLockRequired combines
 * lock state, PIN and last-open time, and the filter methods map the positions in filterKeys to
 * stored booleans. cacheDeviceUserAgent stores a WebView's user agent string, which
 * getDeviceUserAgent then reads back.
 */
package com.gartevia.studios.swipeforfacebook.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;

import com.gartevia.studios.swipeforfacebook.links.Helpers;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static accessors over one private SharedPreferences file. In each getter, the second argument is
 * the value returned when the key has never been written. The notifications and messages switches
 * and the time messages were last opened are the program's settings (utils.UserPrefs), which its
 * background notifications read.
 */
public class UserPreferences {
    /**
     * Twenty-four keys, each holding one boolean filter flag under its own name. Their order is
     * the index order isFilterEnabled uses and the order getFilterStates inserts into its map, so
     * position 0 is "qh1" and position 23 is "qh24". Reordering or removing entries changes which
     * stored value an index reads.
     */
    public static final String[] filterKeys = {"qh1", "qh2", "qh3", "qh4", "qh5", "qh6", "qh7", "qh8", "qh9", "qh10", "qh11", "qh12", "qh13", "qh14", "qh15", "qh16", "qh17", "qh18", "qh19", "qh20", "qh21", "qh22", "qh23", "qh24"};

    public static Boolean isPeopleHidden(Context c) {
        return getPreferences(c).getBoolean("isPeopleHidden", true);
    }

    public static void setNightThemeSystemEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isNightThemeSystemEnabled", newValue).apply();
    }

    public static Boolean isQuietHoursEnabled(Context c) {
        return getPreferences(c).getBoolean("isQuietHoursEnabled", false);
    }

    public static void setShouldRelaunch(Context c, Boolean shouldRelaunch) {
        getEditor(c).putBoolean("shouldRelaunch", shouldRelaunch).apply();
    }

    public static Boolean isSecurityLockEnabled(Context c) {
        return getPreferences(c).getBoolean("isSecurityLockEnabled", false);
    }

    public static void setShouldRestart(Context c, Boolean shouldRestart) {
        getEditor(c).putBoolean("shouldRestart", shouldRestart).apply();
    }

    /**
     * Returns false whenever AppSettings.isProUnlocked is false, whatever was stored. The &&
     * short-circuits, so the stored flag, which defaults to true, is read only when that check
     * passes.
     */
    public static Boolean isSponsoredPostsHidden(Context c) {
        return AppSettings.isProUnlocked(c) && getPreferences(c).getBoolean("isSponsoredPostsHidden", true);
    }

    public static Boolean isStoriesHidden(Context c) {
        return getPreferences(c).getBoolean("isStoriesHidden", false);
    }

    public static Boolean isTextSelectable(Context c) {
        return getPreferences(c).getBoolean("isTextSelectable", true);
    }

    public static Boolean isTopFeedPreferred(Context c) {
        return getPreferences(c).getBoolean("isTopFeedPreferred", false);
    }

    public static String getLastAnnouncement(Context c) {
        return getPreferences(c).getString("lastAnnouncement", "00000000");
    }

    public static long getTimeLastAppOpened(Context c) {
        // Falls back to the current time when the key was never written, so before the first
        // update the time since the last open comes out near zero. isPinLockRequired measures from
        // this value.
        return getPreferences(c).getLong("timeLastAppOpened", System.currentTimeMillis());
    }

    public static long getLastTimeMessagesOpened(Context c) {
        return UserPrefs.getLastTimeMessagesOpened(c);
    }

    public static Boolean isNightThemeManualEnabled(Context c) {
        return getPreferences(c).getBoolean("isNightThemeManualEnabled", false);
    }

    public static String getMessageSound(Context c) {
        // The fallback is the system's default notification sound URI as a string, looked up on
        // each call while the key is unset. getNotifSound uses the same fallback.
        return getPreferences(c).getString("messageSound", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
    }

    public static int getUserMessagingClient(Context c) {
        return getPreferences(c).getInt("userMessagingClient", 0);
    }

    public static int getNightTheme(Context c) {
        return getPreferences(c).getInt("nightTheme", 1);
    }

    /**
     * Times are kept as four-digit strings. The defaults, "0600" for the end and "1900" for the
     * start, give a span that crosses midnight.
     */
    public static String getNightThemeHoursEnd(Context c) {
        return getPreferences(c).getString("nightThemeHoursEnd", "0600");
    }

    public static String getNightThemeHoursStart(Context c) {
        return getPreferences(c).getString("nightThemeHoursStart", "1900");
    }

    /**
     * Both stored times are parsed with the pattern hhmm and reformatted as hh:mm a. Parsing is
     * lenient by default, so the hour 19 in "1900" rolls over to 7 PM; with the defaults and an
     * English locale the result is "07:00 PM - 06:00 AM". A stored string that cannot be parsed
     * prints the stack trace and returns null, so callers must handle null.
     */
    public static String formatNightThemeHours(Context c) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("hhmm", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        try {
            Date dateStart = dateFormat.parse(getNightThemeHoursStart(c));
            Date dateEnd = dateFormat.parse(getNightThemeHoursEnd(c));

            return timeFormat.format(dateStart) + " - " + timeFormat.format(dateEnd);

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getNotifSound(Context c) {
        return getPreferences(c).getString("notifSound", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
    }

    public static int getNotifSyncFrequency(Context c) {
        // The default is 1000 * 60 * 60 = 3,600,000, one hour expressed in milliseconds.
        return getPreferences(c).getInt("notifSyncFrequency", 1000 * 60 * 60);
    }

    public static Boolean isNotifiedOnly(Context c) {
        return getPreferences(c).getBoolean("notifiedOnly", false);
    }

    public static int getOpenLinksWith(Context c) {
        return getPreferences(c).getInt("openLinksWith", 0);
    }

    /**
     * Builds a map from each filter key, in filterKeys order, to its stored flag, with false for
     * keys never written. The LinkedHashMap keeps that order for callers that iterate it, and it
     * is the shape setFilterStates takes back.
     */
    public static LinkedHashMap<String, Boolean> getFilterStates(Context c) {
        LinkedHashMap<String, Boolean> bits = new LinkedHashMap<>();
        for (String k : filterKeys) {
            bits.put(k, getPreferences(c).getBoolean(k, false));
        }
        return bits;
    }

    public static String getSecurityPin(Context c) {
        return getPreferences(c).getString("securityPIN", null);
    }

    public static Boolean isShouldRelaunch(Context c) {
        return getPreferences(c).getBoolean("shouldRelaunch", false);
    }

    public static Boolean isShouldRestart(Context c) {
        return getPreferences(c).getBoolean("shouldRestart", false);
    }

    public static Boolean isNightThemeSystemEnabled(Context c) {
        return getPreferences(c).getBoolean("isNightThemeSystemEnabled", false);
    }

    /**
     * The caller supplies the fallback, unlike most getters here, so each caller decides what
     * value stands in before the first check has been saved.
     */
    public static long getNotifsLastChecked(Context c, long defValue) {
        return getPreferences(c).getLong("notifsLastChecked", defValue);
    }

    /**
     * index is a position in filterKeys, from 0 to 23. -1 is mapped to 23, the last key "qh24";
     * any other value outside that range throws ArrayIndexOutOfBoundsException.
     */
    public static Boolean isFilterEnabled(Context c, int index) {
        if (index == -1)
            index = 23;
        return getPreferences(c).getBoolean(filterKeys[index], false);
    }

    /**
     * A fixed desktop user agent string. cacheDeviceUserAgent also stores it when a WebView cannot
     * be created.
     */
    public static String getDesktopUserAgent() {
        return "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";
    }

    /**
     * A stored language is returned as is. On first use, the device locale is matched against
     * R.array.supported_languages: first the bare language code, for example "de", then language
     * plus country joined by an underscore, for example "pt_BR", and otherwise "en". The chosen
     * code is stored, so later calls take the first branch.
     */
    public static String getAppLanguage(Context c) {
        if (getPreferences(c).getString("appLanguage", null) != null)
            return getPreferences(c).getString("appLanguage", "en");
        else {
            String[] supportedLangs = c.getResources().getStringArray(R.array.supported_languages);
            String newLang = java.util.Locale.getDefault().getLanguage();
            String newLangWithCountry = java.util.Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
            if (Arrays.asList(supportedLangs).contains(newLang)) {
                // apply() updates the in-memory preferences at once, so the read right after it
                // returns the value just set, even before that value reaches disk.
                setAppLanguage(c, newLang);
                return getPreferences(c).getString("appLanguage", newLang);
            } else if (Arrays.asList(supportedLangs).contains(newLangWithCountry)) {
                setAppLanguage(c, newLangWithCountry);
                return getPreferences(c).getString("appLanguage", newLangWithCountry);
            } else {
                setAppLanguage(c, "en");
                return getPreferences(c).getString("appLanguage", "en");
            }
        }
    }

    /**
     * Creates a WebView on the given Activity only to read its default user agent, stores that
     * string under deviceUserAgent, and then destroys the view. If any exception is thrown, the
     * desktop user agent is stored instead, so a value is written either way.
     */
    public static void cacheDeviceUserAgent(Activity context) {
        try {
            WebView w = new WebView(context);
            getEditor(context).putString("deviceUserAgent", w.getSettings().getUserAgentString()).apply();
            w.destroy();
        } catch (Exception e) { // in case webview isn't available for any reason
            getEditor(context).putString("deviceUserAgent", UserPreferences.getDesktopUserAgent()).apply();
        }
    }

    public static void setNightThemeAutoEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isNightThemeAutoEnabled", newValue).apply();
    }

    public static void setAppLanguage(Context c, String newLang) {
        getEditor(c).putString("appLanguage", newLang).apply();
    }

    /**
     * Serializes the list as a JSON array string under userFilters. getUserFilters parses it back
     * in the same order.
     */
    public static void setUserFilters(Context c, ArrayList<String> filters) {
        JSONArray array = new JSONArray();
        for (String f : filters)
            array.put(f);
        getEditor(c).putString("userFilters", array.toString()).apply();
    }

    /**
     * Writes every key in filterKeys from newValue, each with its own editor and apply(). newValue
     * must hold a non-null entry for each of those keys: get returns null for a missing key, and
     * unboxing null for putBoolean throws NullPointerException. Keys in newValue that are not in
     * filterKeys are ignored.
     */
    public static void setFilterStates(Context c, LinkedHashMap<String, Boolean> newValue) {
        for (String k : filterKeys) {
            getEditor(c).putBoolean(k, newValue.get(k)).apply();
        }
    }

    /**
     * Opens the private preferences file by its fixed name. Every key this class stores itself
     * lives in this file, so a different name would start from an empty file and all getters would
     * return their fallbacks.
     */
    public static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences("com.gartevia.studios.swipeforfacebook.userprefs", Context.MODE_PRIVATE);
    }

    public static int getAppTheme(Context c) {
        return getPreferences(c).getInt("appTheme", 0);
    }

    /**
     * A fixed mobile user agent string, returned unchanged on each call and never stored.
     */
    public static String getMobileUserAgent() {
        return "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 6 Build/LYZ28E) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Mobile Safari/537.36";
    }

    public static void setFontSize(Context c, int newValue) {
        getEditor(c).putInt("fontSize", newValue).apply();
    }

    public static void setTimeLastAppOpened(Context c, long lastAppOpenedTime) {
        getEditor(c).putLong("timeLastAppOpened", lastAppOpenedTime).apply();
    }

    public static void setChatHeadsEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isChatHeadsEnabled", newValue).apply();
    }

    public static void setLastAnnouncement(Context c, String lastAnnouncement) {
        getEditor(c).putString("lastAnnouncement", lastAnnouncement).apply();
    }

    /**
     * Returns a new Editor on each call. Its changes are written only when apply() or commit() is
     * called on that same editor, which is why each setter that uses it chains the put and the
     * write in one expression.
     */
    public static SharedPreferences.Editor getEditor(Context c) {
        return getPreferences(c).edit();
    }

    /**
     * Returns "1.0" until storeAppVersion has written the version string fixed in that method.
     */
    public static String getAppVersion(Context c) {
        return getPreferences(c).getString("appVersion", "1.0");
    }

    public static void setUserMessagingClient(Context c, int chosenClient) {
        getEditor(c).putInt("userMessagingClient", chosenClient).apply();
    }

    public static void setNotifsLastChecked(Context c, long newTime) {
        // commit() writes to disk synchronously before returning, unlike apply(), and its boolean
        // result is discarded here. The notification sync frequency, the fingerprint lock, the
        // security PIN and the security lock are also committed this way.
        getEditor(c).putLong("notifsLastChecked", newTime).commit();
    }

    public static void setComposerHidden(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isComposerHidden", newValue).apply();
    }

    public static void setMessageSound(Context c, String newTone) {
        getEditor(c).putString("messageSound", newTone).apply();
    }

    public static boolean isWidgetRoundImages(Context c) {
        return getPreferences(c).getBoolean("widgetRoundImages", false);
    }

    public static Boolean isNightThemeAutoEnabled(Context c) {
        return getPreferences(c).getBoolean("isNightThemeAutoEnabled", false);
    }

    public static void setNotifSyncFrequency(Context c, int newFreq) {
        getEditor(c).putInt("notifSyncFrequency", newFreq).commit();
    }

    public static void setFingerprintLockEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isFingerprintLockEnabled", newValue).commit();
    }

    public static void setNightThemeHoursEnd(Context c, String newTime) {
        getEditor(c).putString("nightThemeHoursEnd", newTime).apply();
    }

    /**
     * Overwrites any earlier value with the version string fixed in this method. After this runs,
     * getAppVersion returns that string instead of its fallback.
     */
    public static void storeAppVersion(Context c) {
        getEditor(c).putString("appVersion", "8.1.2").apply();
    }

    /**
     * Returns null until cacheDeviceUserAgent has stored a value.
     */
    public static String getDeviceUserAgent(Context context) {
        return getPreferences(context).getString("deviceUserAgent", null);
    }

    public static void setOpenLinksWith(Context c, int newValue) {
        getEditor(c).putInt("openLinksWith", newValue).apply();
    }

    public static void setLoggedIn(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isLoggedIn", newValue).apply();
    }

    public static void setNightThemeHoursStart(Context c, String newTime) {
        getEditor(c).putString("nightThemeHoursStart", newTime).apply();
    }

    /**
     * Stamps the current time as the last open. isPinLockRequired measures from this value, so
     * within 5000 ms of this call it returns false.
     */
    public static void updateTimeLastAppOpened(Context c) {
        getEditor(c).putLong("timeLastAppOpened", System.currentTimeMillis()).apply();
    }

    /**
     * Parses the JSON array stored by setUserFilters; when nothing is stored, the "[]" fallback
     * yields an empty list. A stored string that is not a JSON array makes the constructor throw
     * before any element is added, so the stack trace is printed and the list comes back empty.
     */
    public static ArrayList<String> getUserFilters(Context c) {
        ArrayList<String> filters = new ArrayList<>();
        JSONArray array;
        try {
            array = new JSONArray(getPreferences(c).getString("userFilters", "[]"));
            for (int i = 0; i < array.length(); i++)
                filters.add((String) array.get(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filters;
    }

    public static void setMessageLedEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isMessageLedEnabled", newValue).apply();
    }

    public static void setNotifSound(Context c, String newTone) {
        UserPreferences.getEditor(c).putString("notifSound", newTone).apply();
    }

    public static void updateLastTimeMessagesOpened(Context c) {
        UserPrefs.saveLastTimeMessagesOpened(c);
    }

    public static int getFontSize(Context c) {
        return getPreferences(c).getInt("fontSize", 100);
    }

    public static void setMessageSoundEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isMessageSoundEnabled", newValue).apply();
    }

    /**
     * Committed synchronously. In SharedPreferences, putting null removes the key, after which
     * getSecurityPin returns null and isPinLockRequired returns false.
     */
    public static void setSecurityPin(Context c, String newPin) {
        getEditor(c).putString("securityPIN", newPin).commit();
    }

    public static Boolean isChatHeadsEnabled(Context c) {
        return getPreferences(c).getBoolean("isChatHeadsEnabled", true);
    }

    public static void setMessageVibrationEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isMessageVibrationEnabled", newValue).apply();
    }

    public static Boolean hasOverlayPermission(Context c) {
        // Below API 23 (VERSION_CODES.M), this returns true without checking. The ||
        // short-circuits, so Settings.canDrawOverlays, which exists only from API 23, is never
        // called on older versions.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(c));
    }

    public static void setMessagesEnabled(Context c, Boolean newValue) {
        // The value is saved through UserPrefs, not this file, and Helpers.scheduleSyncIfNeeded is
        // called only after it is saved.
        UserPrefs.saveIsMessagesEnabled(c, newValue);
        Helpers.scheduleSyncIfNeeded(c);
    }

    public static Boolean isComposerHidden(Context c) {
        return getPreferences(c).getBoolean("isComposerHidden", false);
    }

    public static void setMessagesOptimized(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isMessagesOptimized", newValue).apply();
    }

    public static Boolean isFingerprintLockEnabled(Context c) {
        return getPreferences(c).getBoolean("isFingerprintLockEnabled", false);
    }

    public static void setMessagesShortcutEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isMessagesShortcutEnabled", newValue).apply();
    }

    public static Boolean isLoggedIn(Context c) {
        return getPreferences(c).getBoolean("isLoggedIn", false);
    }

    public static void setNotifFiltersEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isNotifFiltersEnabled", newValue).apply();
    }

    /**
     * Each message and notification switch for the LED, sound and vibration defaults to true while
     * unset.
     */
    public static Boolean isMessageLedEnabled(Context c) {
        return getPreferences(c).getBoolean("isMessageLedEnabled", true);
    }

    public static void setNotifLedEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isNotifLedEnabled", newValue).apply();
    }

    public static Boolean isMessageSoundEnabled(Context c) {
        return getPreferences(c).getBoolean("isMessageSoundEnabled", true);
    }

    public static void setNotifSoundEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isNotifSoundEnabled", newValue).apply();
    }

    public static Boolean isMessageVibrationEnabled(Context c) {
        return getPreferences(c).getBoolean("isMessageVibrationEnabled", true);
    }

    public static void setNotifVibrationEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isNotifVibrationEnabled", newValue).apply();
    }

    public static Boolean isMessagesEnabled(Context c) {
        return UserPrefs.getIsMessagesEnabled(c);
    }

    public static void setNotifsEnabled(Context c, Boolean newValue) {
        // Same order as setMessagesEnabled: the switch is saved through UserPrefs first, then
        // Helpers.scheduleSyncIfNeeded is called.
        UserPrefs.saveIsNotifsEnabled(c, newValue);
        Helpers.scheduleSyncIfNeeded(c);
    }

    public static Boolean isMessagesOptimized(Context c) {
        return getPreferences(c).getBoolean("isMessagesOptimized", false);
    }

    public static void setNotifsShortcutEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isNotifsShortcutEnabled", newValue).apply();
    }

    public static Boolean isMessagesShortcutEnabled(Context c) {
        return getPreferences(c).getBoolean("isMessagesShortcutEnabled", false);
    }

    public static void setPeopleHidden(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isPeopleHidden", newValue).apply();
    }

    public static Boolean isNotifFiltersEnabled(Context c) {
        return getPreferences(c).getBoolean("isNotifFiltersEnabled", false);
    }

    public static void setQuietHoursEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isQuietHoursEnabled", newValue).apply();
    }

    public static Boolean isNotifLedEnabled(Context c) {
        return getPreferences(c).getBoolean("isNotifLedEnabled", true);
    }

    public static void setSecurityLockEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isSecurityLockEnabled", newValue).commit();
    }

    public static Boolean isNotifSoundEnabled(Context c) {
        return getPreferences(c).getBoolean("isNotifSoundEnabled", true);
    }

    public static void setSponsoredPostsHidden(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isSponsoredPostsHidden", newValue).apply();
    }

    public static Boolean isNotifVibrationEnabled(Context c) {
        return getPreferences(c).getBoolean("isNotifVibrationEnabled", true);
    }

    public static void setStoriesHidden(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isStoriesHidden", newValue).apply();
    }

    public static Boolean isNotifsEnabled(Context c) {
        return UserPrefs.getIsNotifsEnabled(c);
    }

    public static void setTextSelectable(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isTextSelectable", newValue).apply();
    }

    public static Boolean isNotifsShortcutEnabled(Context c) {
        return getPreferences(c).getBoolean("isNotifsShortcutEnabled", false);
    }

    public static void setTopFeedPreferred(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isTopFeedPreferred", newValue).apply();
    }

    /**
     * A PIN is required only when three things hold: the lock switch is on, a PIN is stored, and
     * more than 5000 ms have passed since the stored last-open time. For example, a last open 3 s
     * ago gives 3000, not over 5000, so no PIN is asked; 8 s ago gives 8000, so a PIN is required.
     * If the last-open time was never stored, its fallback is the current time, so the difference
     * is about zero and no PIN is required.
     */
    public static Boolean isPinLockRequired(Context c) {
        return isSecurityLockEnabled(c) && getSecurityPin(c) != null
                && (System.currentTimeMillis() - UserPreferences.getTimeLastAppOpened(c) > 5000);
    }

    public static void setNightThemeManualEnabled(Context c, Boolean newValue) {
        getEditor(c).putBoolean("isNightThemeManualEnabled", newValue).apply();
    }

    public static Boolean isPeekEnabled(Context c) {
        return getPreferences(c).getBoolean("isPeekEnabled", true);
    }

    public static void setNotifiedOnly(Context c, Boolean newValue) {
        getEditor(c).putBoolean("notifiedOnly", newValue).apply();
    }
}
