/*
 * Derives dialog styles and faded colours from colour ints. The background-based helpers parse
 * palette slot 8 of ThemeColors, so they follow its cache until the next refresh.
 */
package com.gartevia.studios.swipeforfacebook.theme;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.thebluealliance.spectrum.internal.ColorUtil;

/**
 * Colour helpers for the version-N screens, on top of the ThemeColors palette.
 */
public class ThemeUtils {

    /** A dark dialog style on a dark page background, a light one otherwise. */
    public static int getDialogTheme(Context context) {
        // Decided by the background alone, so a dark page gets the dark dialog whatever the accent
        // colour.
        return ColorUtil.isColorDark(getBackgroundColor(context)) ? R.style.DialogThemeDark : R.style.DialogThemeLight;
    }

    /** The colour at half opacity. */
    public static int fadeColor(int color) {
        // Replaces any existing alpha: e.g. 0xFF2196F3 becomes 0x802196F3.
        return ColorUtils.setAlphaComponent(color, 0x80);
    }

    /** The colour at a quarter opacity, for dark colours that would stand out at half. */
    public static int fadeDarkColor(int color) {
        return ColorUtils.setAlphaComponent(color, 0x40);
    }

    /** The page background (palette index 8). */
    public static int getBackgroundColor(Context context) {
        // Slot 8 holds a "#RRGGBB" string, so the parsed colour is always fully opaque.
        return Color.parseColor(ThemeColors.getColors(context)[8]);
    }
}
