/*
 * Builds and caches the version-N palette from the program's theme colours, turning each colour
 * int into a "#RRGGBB" string, and maps the theme index to a screen style. refresh fills a static
 * array that getColors creates lazily and hands out only as copies, so callers cannot change the
 * cache. After a theme change refresh must be called, or the old palette stays in use. Only the
 * bar slots come from stored strings; every other slot comes from AppCustomizer.
 */
package com.gartevia.studios.swipeforfacebook.theme;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebook.utils.PrimaryThemePreferences;
import com.gartevia.studios.swipeforfacebook.utils.SecondaryThemePreferences;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;

/**
 * The palette of the version-N screens, taken from the program's theme (AppCustomizer), so those
 * screens follow the theme chosen in the program's settings. getColors returns 12 "#RRGGBB"
 * strings: 0 primary (toolbar, content), 1 accent, 2 toolbar text and logo, 3 to 5 primary dark
 * (not read by the screens), 6 text and icons, 7 cards, 8 page background, 9 status bar,
 * 10 navigation bar, 11 highlighted (unread) items. The bars come from the stored bar colours
 * (Primary/SecondaryThemePreferences) when set.
 */
public class ThemeColors {

    public static final int NIGHT = 1;
    public static final int AUTO = 2;

    /** One transparent screen style per program theme index (AppCustomizer.getTheme). */
    private static final int[] THEME_STYLES = {
            R.style.AppTheme_Transparent_NoActionBar, R.style.AppTheme_Transparent_NoActionBarDark,
            R.style.AppTheme_Transparent_NoActionBarBlack, R.style.AppTheme_Transparent_NoActionBarYTRed,
            R.style.AppTheme_Transparent_NoActionBarWhatsappGreen, R.style.AppTheme_Transparent_NoActionBarLINELime,
            R.style.AppTheme_Transparent_NoActionBar, R.style.AppTheme_Transparent_NoActionBarTwitterCyan,
            R.style.AppTheme_Transparent_NoActionBarViberPurple, R.style.AppTheme_Transparent_NoActionBarRedditSlate,
            R.style.AppTheme_Transparent_NoActionBarRibbonPink};

    /**
     * Shared cache, null until the first getColors or refresh; refresh replaces the whole array
     * and never edits it in place.
     */
    private static String[] colors;

    /** The palette, built on first use and kept until refresh. */
    public static String[] getColors(Context context) {
        if (colors == null) {
            refresh(context);
        }
        // A copy, so a caller writing into the returned array leaves the cache intact.
        return colors.clone();
    }

    /** Builds the palette again from the current theme, e.g. after the theme was changed. */
    public static void refresh(Context context) {
        // Night mode decides which stored navigation bar colour is read below.
        boolean night = Helpers.isNight(context);
        String[] palette = new String[12];
        palette[0] = hex(AppCustomizer.getColorPrimary(context));
        palette[1] = hex(AppCustomizer.getColorAccent(context));
        palette[2] = "#FFFFFF";
        // One colour fills all three dark slots; slot 3 also serves as the status bar default
        // below.
        palette[3] = palette[4] = palette[5] = hex(AppCustomizer.getColorPrimaryDark(context));
        palette[6] = hex(AppCustomizer.getColorTextPrimary(context));
        palette[7] = hex(AppCustomizer.getColorItemRead(context));
        palette[8] = hex(AppCustomizer.getColorBg(context));
        // A stored string is returned as written and not passed through hex, so it keeps whatever
        // form its writer used.
        palette[9] = PrimaryThemePreferences.getStatusBarColor(context, palette[3]);
        // Falls back to black when nothing is stored for the current mode.
        palette[10] = night ? SecondaryThemePreferences.getNavigationBarColor(context, "#000000")
                : PrimaryThemePreferences.getNavigationBarColor(context, "#000000");
        palette[11] = hex(AppCustomizer.getColorItemUnread(context));
        colors = palette;
    }

    /** Sets the screen style of the current theme; call before super.onCreate. */
    public static void applyTheme(Activity activity) {
        int theme = AppCustomizer.getTheme(activity);
        // An out-of-range index, e.g. -1 or 11 with eleven styles, falls back to style 0 instead
        // of throwing.
        activity.setTheme(THEME_STYLES[theme >= 0 && theme < THEME_STYLES.length ? theme : 0]);
    }

    /** NIGHT, AUTO or (any other value) day, as stored in the version-N preferences. */
    public static int getAppTheme(Context context) {
        return UserPreferences.getAppTheme(context);
    }

    /** The toolbar's up icon, tinted with the given colour. */
    public static void setNavigationIcon(AppCompatActivity activity, int res, int color) {
        // mutate gives this drawable its own state, so the tint does not reach other users of the
        // same resource.
        Drawable icon = ContextCompat.getDrawable(activity, res).mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Without a support action bar the tinted icon is simply dropped.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(icon);
        }
    }

    private static String hex(int color) {
        // Masking to the low 24 bits drops alpha: e.g. 0xFF3F51B5 becomes "#3F51B5", and a
        // negative int still yields exactly six digits.
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
