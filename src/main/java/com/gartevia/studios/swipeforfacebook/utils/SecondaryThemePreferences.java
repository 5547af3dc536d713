/*
 * Keeps the night theme's navigation bar colour as a string in its own preferences file; there is
 * no night status bar entry.
 */
package com.gartevia.studios.swipeforfacebook.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored navigation bar colour ("#RRGGBB") of the night theme, written by
 * ThemeHelper.applyLegacyBarColors and read by ThemeColors while the night theme is on.
 */
public class SecondaryThemePreferences {

    private static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences("com.gartevia.studios.swipeforfacebook.secondarytheme", Context.MODE_PRIVATE);
    }

    public static void setNavigationBarColor(Context c, String color) {
        getPreferences(c).edit().putString("navigationBarColor", color).apply();
    }

    public static String getNavigationBarColor(Context c, String defaultColor) {
        // Returns defaultColor unchanged when the key is unset; a stored value is not checked for
        // format.
        return getPreferences(c).getString("navigationBarColor", defaultColor);
    }
}
