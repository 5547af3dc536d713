/*
 * Reads theme colour strings from AppSettings on each call and parses them into ARGB ints, caching
 * nothing, so a changed setting shows up on the next call. A few accessors derive colours instead:
 * a primary-to-accent blend and a two-way icon colour pick.
 */
package com.gartevia.studios.swipeforfacebook.util;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;
import com.gartevia.studios.swipeforfacebookfree.R;

/**
 * Static accessors that turn the stored theme colour strings into colour ints.
 */
public class ThemeColors {

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and every
     * parsing accessor here shares this.
     */
    public static int getPrimaryColor(Context context) {
        return Color.parseColor(AppSettings.getPrimaryColor(context));
    }

    public static int getAccentColor(Context context) {
        return Color.parseColor(AppSettings.getAccentColor(context));
    }

    /**
     * Delegates to getAccentColor, so it returns the current accent rather than a separately
     * stored default.
     */
    public static int getDefaultAccentColor(Context context) {
        return getAccentColor(context);
    }

    public static int getBlendedColor(Context context) {
        // Exact string match, so only this spelling of a transparent accent gets ratio 0.65; with
        // an opaque primary the result alpha is 255*0.35 ≈ 89.
        if (AppSettings.getAccentColor(context).equals("#00000000")) {
            // transparent accent: blend less towards it
            return ColorUtils.blendARGB(getPrimaryColor(context), getAccentColor(context), 0.65f);
        } else {
            // Ratio 0.9 keeps 10% of primary per channel: red 200 blended with red 100 gives
            // 200*0.1+100*0.9 = 110.
            return ColorUtils.blendARGB(getPrimaryColor(context), getAccentColor(context), 0.9f);
        }
    }

    public static int getTextColor(Context context) {
        return Color.parseColor(AppSettings.getTextColor(context));
    }

    public static int getHeaderColor(Context context) {
        return Color.parseColor(AppSettings.getHeaderColor(context));
    }

    public static int getSubtleColor(Context context) {
        return Color.parseColor(AppSettings.getSubtleColor(context));
    }

    public static int getSurfaceColor(Context context) {
        return Color.parseColor(AppSettings.getSurfaceColor(context));
    }

    public static int getBarColor(Context context) {
        return Color.parseColor(AppSettings.getBarColor(context));
    }

    public static int getDefaultPrimaryColor(Context context) {
        return getPrimaryColor(context);
    }

    public static int getBackgroundColor(Context context) {
        return Color.parseColor(AppSettings.getBackgroundColor(context));
    }

    public static int getIconColor(Context context) {
        return ContextCompat.getColor(context, com.thebluealliance.spectrum.internal.b_2.b(Color.parseColor(AppSettings.getBackgroundColor(context))) ? R.color.MEDIUM_GRAY : R.color.DARKER_WHITE);
    }

    /**
     * Reads the header setting, so it always equals getHeaderColor.
     */
    public static int getToolbarColor(Context context) {
        return Color.parseColor(AppSettings.getHeaderColor(context));
    }
}
