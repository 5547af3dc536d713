/*
 * Reads boolean look-and-feel switches from the shared UserPreferences store. Each switch is a
 * single lookup with its own default for when the key was never written.
 */
package com.gartevia.studios.swipeforfacebook.preferences;

import android.content.Context;

/**
 * Look-and-feel settings of the version-N screens, kept in UserPreferences' file.
 */
public class AppUtils {

    /** Screen transitions and the animated splash; on unless turned off. */
    public static boolean areAnimationsEnabled(Context c) {
        return UserPreferences.getPreferences(c).getBoolean("areAnimationsEnabled", true);
    }

    /** Pages and lists drawn as separate cards rather than flat rows. */
    public static boolean isCardLayoutEnabled(Context c) {
        return UserPreferences.getPreferences(c).getBoolean("isCardLayoutEnabled", false);
    }

    /**
     * Menu cards are drawn raised only after the key is stored as true.
     */
    public static boolean isMenuCardsRaised(Context c) {
        return UserPreferences.getPreferences(c).getBoolean("isMenuCardsRaised", false);
    }

    /**
     * The toolbar title is centred unless the key is stored as false, like the animations switch.
     */
    public static boolean isToolbarTitleCentered(Context c) {
        return UserPreferences.getPreferences(c).getBoolean("isToolbarTitleCentered", true);
    }
}
