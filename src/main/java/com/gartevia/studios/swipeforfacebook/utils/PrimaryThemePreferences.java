/*
 * Keeps the day theme's status and navigation bar colours as strings in a private preferences file
 * of their own. Each getter takes the caller's default for a key that was never set.
 */
package com.gartevia.studios.swipeforfacebook.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored bar colours ("#RRGGBB") of the day theme. ThemeHelper.applyLegacyBarColors writes them on
 * platforms whose bars cannot show dark icons, and ThemeColors reads them for the status and
 * navigation bar slots of the palette.
 */
public class PrimaryThemePreferences {

    private static SharedPreferences getPreferences(Context c) {
        // A separate file from the night theme's, so both classes can use a navigationBarColor key
        // without clashing.
        return c.getSharedPreferences("com.gartevia.studios.swipeforfacebook.primarytheme", Context.MODE_PRIVATE);
    }

    public static void setStatusBarColor(Context c, String color) {
        // apply writes to disk asynchronously, but a read right after still sees the new value in
        // memory.
        getPreferences(c).edit().putString("statusBarColor", color).apply();
    }

    public static String getStatusBarColor(Context c, String defaultColor) {
        return getPreferences(c).getString("statusBarColor", defaultColor);
    }

    public static void setNavigationBarColor(Context c, String color) {
        getPreferences(c).edit().putString("navigationBarColor", color).apply();
    }

    public static String getNavigationBarColor(Context c, String defaultColor) {
        return getPreferences(c).getString("navigationBarColor", defaultColor);
    }
}
