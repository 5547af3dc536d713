package com.gartevia.studios.swipeforfacebook.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartevia.studios.swipeforfacebook.parser.FeedItem;
import com.gartevia.studios.swipeforfacebook.parser.Notification;
import com.gartevia.studios.swipeforfacebook.parser.Post;
import com.gartevia.studios.swipeforfacebook.parser.Profile;
import com.gartevia.studios.swipeforfacebook.parser.TextItem;
import com.gartevia.studios.swipeforfacebook.parser.UserProfile;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.Bookmark;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * App data of the version-N screens in one private SharedPreferences file: what the parser
 * scraped (stored as JSON with Gson), the Pro flag, the page history by depth, the shared file
 * waiting for upload and the debug log. Bookmarks are the program's own (UserPrefs), so a page
 * bookmarked here shows in the program's bookmarks drawer.
 */
public class AppSettings {

    private static final Gson gson = new Gson();

    private static final String[] DATA_KEYS = {"notifications", "isNotifsFetched", "threads", "friendRequests",
            "friendSuggestions", "noFriendRequestsText", "navigationLinks", "searchResults", "pageHistory",
            "lastMessage", "sharedFileUri"};

    private static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences("com.gartevia.studios.swipeforfacebook.appsettings", Context.MODE_PRIVATE);
    }

    private static <T> ArrayList<T> getList(Context c, String key, Type type) {
        ArrayList<T> list = gson.fromJson(getPreferences(c).getString(key, "[]"), type);
        return list != null ? list : new ArrayList<T>();
    }

    private static void putJson(Context c, String key, Object value) {
        getPreferences(c).edit().putString(key, gson.toJson(value)).apply();
    }

    // Scraped data

    public static ArrayList<Post> getNotifications(Context c) {
        return getList(c, "notifications", new TypeToken<ArrayList<Post>>() {}.getType());
    }

    public static void saveNotifications(Context c, ArrayList<Post> notifications) {
        putJson(c, "notifications", notifications);
    }

    public static boolean isNotifsFetched(Context c) {
        return getPreferences(c).getBoolean("isNotifsFetched", false);
    }

    public static void setNotifsFetched(Context c, boolean fetched) {
        getPreferences(c).edit().putBoolean("isNotifsFetched", fetched).apply();
    }

    public static ArrayList<Profile> getThreads(Context c) {
        return getList(c, "threads", new TypeToken<ArrayList<Profile>>() {}.getType());
    }

    public static void saveThreads(Context c, ArrayList<Profile> threads) {
        putJson(c, "threads", threads);
    }

    public static void saveFriendRequests(Context c, ArrayList<FeedItem> requests) {
        putJson(c, "friendRequests", requests);
    }

    public static void saveFriendSuggestions(Context c, ArrayList<FeedItem> suggestions) {
        putJson(c, "friendSuggestions", suggestions);
    }

    public static void saveNoFriendRequestsText(Context c, String text) {
        getPreferences(c).edit().putString("noFriendRequestsText", text).apply();
    }

    public static void saveNavigationLinks(Context c, ArrayList<TextItem> links) {
        putJson(c, "navigationLinks", links);
    }

    public static void saveSearchResults(Context c, ArrayList<Notification> results) {
        putJson(c, "searchResults", results);
    }

    public static void saveProfile(Context c, UserProfile profile) {
        putJson(c, "profile", profile);
    }

    /**
     * The id of the logged-in user, read from the stored profile ("userId" is private in
     * UserProfile and only reaches the outside through its JSON). Null until a profile with an id
     * was saved.
     */
    public static String getUserId(Context c) {
        JsonObject profile = gson.fromJson(getPreferences(c).getString("profile", "{}"), JsonObject.class);
        JsonElement userId = profile != null ? profile.get("userId") : null;
        return userId != null && !userId.isJsonNull() ? userId.getAsString() : null;
    }

    // Pro

    public static boolean isProUnlocked(Context c) {
        return getPreferences(c).getBoolean("isProUnlocked", false);
    }

    public static void setProUnlocked(Context c, boolean unlocked) {
        getPreferences(c).edit().putBoolean("isProUnlocked", unlocked).apply();
    }

    // Bookmarks

    public static ArrayList<Bookmark> getBookmarks(Context c) {
        return UserPrefs.getBookmarks(c);
    }

    public static void saveBookmarks(Context c, ArrayList<Bookmark> bookmarks) {
        UserPrefs.saveBookmarks(c, bookmarks);
    }

    // Pages

    /**
     * Records the page opened at the given depth. Entries deeper than it belong to pages left
     * behind and are dropped, as a browser drops its forward history on a new link.
     */
    public static void setPageUrl(Context c, int depth, String url) {
        ArrayList<Bookmark> history = getPageHistory(c);
        while (history.size() > depth) {
            history.remove(history.size() - 1);
        }
        while (history.size() < depth) {
            history.add(new Bookmark());
        }
        Bookmark page = new Bookmark();
        page.setUrl(url);
        history.add(page);
        putJson(c, "pageHistory", history);
    }

    /** The pages recorded by setPageUrl; the index is the depth. */
    public static ArrayList<Bookmark> getPageHistory(Context c) {
        return getList(c, "pageHistory", new TypeToken<ArrayList<Bookmark>>() {}.getType());
    }

    /** A base64 JPEG of the page shown at the given depth. */
    public static void savePageSnapshot(Context c, int depth, String base64) {
        getPreferences(c).edit().putString("pageSnapshot" + depth, base64).apply();
    }

    public static void saveLastMessage(Context c, String message) {
        getPreferences(c).edit().putString("lastMessage", message).apply();
    }

    // Sharing into the app

    /** Keeps the URI of a file shared into the app until a page's file picker takes it. */
    public static void handleSharedStream(Context c, String uri) {
        getPreferences(c).edit().putString("sharedFileUri", uri).apply();
    }

    public static String getSharedFileUri(Context c) {
        return getPreferences(c).getString("sharedFileUri", null);
    }

    // Maintenance

    /** Drops the scraped data, page history and snapshots, which are rebuilt as pages load. */
    public static void clearAppCache(Context c) {
        SharedPreferences.Editor editor = getPreferences(c).edit();
        for (String key : DATA_KEYS) {
            editor.remove(key);
        }
        for (String key : getPreferences(c).getAll().keySet()) {
            if (key.startsWith("pageSnapshot")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** Drops everything that belonged to the account that logged out. */
    public static void onLoggedOut(Context c) {
        clearAppCache(c);
        getPreferences(c).edit().remove("profile").apply();
    }

    public static String getAppName(Context c) {
        return c.getString(R.string.app_name);
    }

    // Debug log

    public static void writeDebugLog(Context c, String line) {
        getPreferences(c).edit().putString("debugLog", getDebugReport(c) + line + "\n").apply();
    }

    /** Every line written by writeDebugLog, oldest first. */
    public static String getDebugReport(Context c) {
        return getPreferences(c).getString("debugLog", "");
    }
}
