/*
 * Applies the user's saved theme and look-and-feel choices to activities and returns the colors
 * that go with the chosen theme. Each set...ThemeAndLayout method reads the theme index from
 * UserPrefs and calls Activity.setTheme. The main and settings variants also inflate a layout and
 * paint backgrounds, and the main one also reads a look-and-feel index to pick one of four layouts
 * and the tab colors. Results are stored in static fields, so they hold whatever the most recent
 * call wrote and are shared by every activity. getColorPrimary and getColorPrimaryDark read the
 * preference again on each call instead of using the cached theme field.
 */
package com.gartevia.studios.swipeforfacebook.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.gartevia.studios.swipeforfacebook.R;

public class AppCustomizer {

    /**
     * Theme index written by each of the three set methods. Indexes 1 and 2 form the dark pair,
     * tested throughout as theme > 0 && theme < 3.
     */
    public static int theme;
    /**
     * Written only by the main and settings methods, so a splash call leaves the value from an
     * earlier call, or 0 if none has run.
     */
    public static int COLOR_BG;
    /**
     * Written only by setMainThemeAndLayout.
     */
    public static int lookFeel;
    /**
     * Both tab colors are set only by setMainThemeAndLayout and stay 0 until it has run with a
     * look-and-feel index from 0 to 3.
     */
    private static int COLOR_TAB_SELECTED;
    private static int COLOR_TAB_UNSELECTED;

    public static int getColorTabSelected() {
        return COLOR_TAB_SELECTED;
    }
    public static int getColorTabUnselected() {
        return COLOR_TAB_UNSELECTED;
    }


    /**
     * Sets the theme before setContentView so the inflated views pick up its attributes. The
     * inflated layout must contain a webViewHolder view, and for dark themes a toolbar view that
     * is a support Toolbar.
     */
    public static void setMainThemeAndLayout(Activity activity) {
        // The default background, kept for theme 0 and themes 3 to 10. Only the dark themes 1 and
        // 2 override it.
        int color_bg = activity.getResources().getColor(R.color.colorFbBg);

        theme = UserPrefs.getAppTheme(activity);
        // An index outside 0 to 10 matches no case, so the activity keeps the theme it already had
        // and the background stays the default.
        switch (theme) {
            case 0:
                activity.setTheme(R.style.AppTheme_NoActionBar);
                break;
            case 1:
                activity.setTheme(R.style.AppThemeDark_NoActionBar);
                color_bg = activity.getResources().getColor(R.color.colorGrayMed);
                break;
            case 2:
                activity.setTheme(R.style.AppThemeBlack_NoActionBar);
                color_bg = activity.getResources().getColor(R.color.colorBlack);
                break;
            case 3:
                activity.setTheme(R.style.AppThemeYTRed_NoActionBar);
                break;
            case 4:
                activity.setTheme(R.style.AppThemeWhatsappGreen_NoActionBar);
                break;
            case 5:
                activity.setTheme(R.style.AppThemeLINELime_NoActionBar);
                break;
            case 6:
                activity.setTheme(R.style.AppThemeKeepYellow_NoActionBar);
                break;
            case 7:
                activity.setTheme(R.style.AppThemeTwitterCyan_NoActionBar);
                break;
            case 8:
                activity.setTheme(R.style.AppThemeViberPruple_NoActionBar);
                break;
            case 9:
                activity.setTheme(R.style.AppThemeRedditSlate_NoActionBar);
                break;
            case 10:
                activity.setTheme(R.style.AppThemePinkRibbon_NoActionBar);
                break;
        }
        COLOR_BG = color_bg;


        // Read after the theme has been applied, because the layout inflated below must see that
        // theme.
        lookFeel = UserPrefs.getLookFeel(activity);

        // Indexes 0 to 3 each choose a layout. Any other value inflates nothing and leaves both
        // tab colors unchanged from the previous call.
        switch (lookFeel) {
            case 0:
                activity.setContentView(R.layout.activity_main_swipe);

                COLOR_TAB_SELECTED = activity.getResources().getColor(R.color.colorWhite);
                // Example: theme 1 or 2 gives semi-white unselected tabs; theme 0 or 4 gives
                // semi-black ones. The selected tab is white in every case.
                if (theme > 0 && theme < 3) {
                    COLOR_TAB_UNSELECTED = activity.getResources().getColor(R.color.colorSemiWhite);
                } else {
                    COLOR_TAB_UNSELECTED = activity.getResources().getColor(R.color.colorSemiBlack);
                }

                break;
            // Case labels are matched by value, so listing 3 before 1 and 2 does not change which
            // branch runs.
            case 3:
                activity.setContentView(R.layout.activity_main_gplus);

                COLOR_TAB_SELECTED = activity.getResources().getColor(R.color.colorWhite);
                COLOR_TAB_UNSELECTED = activity.getResources().getColor(R.color.colorSemiWhite);

                break;
            case 1:
            case 2:
                // Look-and-feel 1 and 2 share the same tab colors and differ only in the layout
                // they inflate.
                if (lookFeel == 1) {
                    activity.setContentView(R.layout.activity_main_classic);
                } else {
                    activity.setContentView(R.layout.activity_main_ios);
                }

                // The selected tab takes the theme's primary color; for example, theme 7 gives
                // twitterCyanPrimary. getColorPrimary re-reads the preference, which here yields
                // the same index just stored in theme.
                COLOR_TAB_SELECTED = getColorPrimary(activity);
                COLOR_TAB_UNSELECTED = activity.getResources().getColor(R.color.colorSemiBlack);


                break;
        }


        // Paints both the web content holder and the window decor with the same color, so the area
        // behind the page matches the rest of the window.
        activity.findViewById(R.id.webViewHolder).setBackgroundColor(color_bg);
        activity.getWindow().getDecorView().setBackgroundColor(color_bg);


        // Only the dark themes get the dark popup overlay. The SDK check limits the call to
        // Lollipop and later.
        if (theme > 0 && theme < 3) {
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setPopupTheme(R.style.AppThemeDark_PopupOverlay);
            }
        }
    }


    /**
     * Unlike the main screen, this method chooses the layout by theme. Themes 1 and 2 use
     * activity_settings_dark and every other listed theme uses activity_settings. An out-of-range
     * index sets no content view at all.
     */
    public static void setSettingsThemeAndLayout(Activity activity) {
        int color_bg = activity.getResources().getColor(R.color.colorFbBg);


        theme = UserPrefs.getAppTheme(activity);
        switch (theme) {
            case 0:
                activity.setTheme(R.style.AppTheme_NoActionBar);
                activity.setContentView(R.layout.activity_settings);
                break;
            case 1:
                activity.setTheme(R.style.AppThemeDark_NoActionBar);
                color_bg = activity.getResources().getColor(R.color.colorGrayMed);
                activity.setContentView(R.layout.activity_settings_dark);
                break;
            case 2:
                activity.setTheme(R.style.AppThemeBlack_NoActionBar);
                color_bg = activity.getResources().getColor(R.color.colorBlack);
                activity.setContentView(R.layout.activity_settings_dark);
                break;
            case 3:
                activity.setTheme(R.style.AppThemeYTRed_NoActionBar);
                activity.setContentView(R.layout.activity_settings);
                break;
            case 4:
                activity.setTheme(R.style.AppThemeWhatsappGreen_NoActionBar);
                activity.setContentView(R.layout.activity_settings);
                break;
            case 5:
                activity.setTheme(R.style.AppThemeLINELime_NoActionBar);
                activity.setContentView(R.layout.activity_settings);
                break;
            case 6:
                activity.setTheme(R.style.AppThemeKeepYellow_NoActionBar);
                activity.setContentView(R.layout.activity_settings);
                break;
            case 7:
                activity.setTheme(R.style.AppThemeTwitterCyan_NoActionBar);
                activity.setContentView(R.layout.activity_settings);
                break;
            case 8:
                activity.setTheme(R.style.AppThemeViberPruple_NoActionBar);
                activity.setContentView(R.layout.activity_settings);
                break;
            case 9:
                activity.setTheme(R.style.AppThemeRedditSlate_NoActionBar);
                activity.setContentView(R.layout.activity_settings);
                break;
            case 10:
                activity.setTheme(R.style.AppThemePinkRibbon_NoActionBar);
                activity.setContentView(R.layout.activity_settings);
                break;
        }
        COLOR_BG = color_bg;
        // This layout has no web holder, so only the window decor is painted.
        activity.getWindow().getDecorView().setBackgroundColor(color_bg);

        // The null check lets this run when the inflated layout, or the absence of one, has no
        // cards_holder.
        if (activity.findViewById(R.id.cards_holder) != null) {
            if (theme > 0 && theme < 3) {
                LinearLayout card_holder = (LinearLayout) activity.findViewById(R.id.cards_holder);
                CardView cardView;
                // Each direct child of cards_holder is cast to CardView, so every child placed
                // there must be a CardView.
                for (int i = 0; i < card_holder.getChildCount(); i++) {

                    cardView = (CardView) card_holder.getChildAt(i);

                    //NOTE: this is settings card view
                    if (theme == 1) {
                        cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.colorGrayLight));
                    } else if (theme == 2) {
                        cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.colorBlack));
                    }

                }
            }
        }
    }


    /**
     * Applies only the theme. The splash activity must inflate its own view after this call, and
     * COLOR_BG and the tab colors are not touched.
     */
    public static void setSplashThemeAndLayout(Activity activity) {
        int color_bg = activity.getResources().getColor(R.color.colorFbBg);


        // Updates the shared theme field, so code that runs later in the splash activity sees this
        // index.
        theme = UserPrefs.getAppTheme(activity);
        switch (theme) {
            case 0:
                activity.setTheme(R.style.AppTheme_NoActionBar);
                break;
            case 1:
                activity.setTheme(R.style.AppThemeDark_NoActionBar);
                break;
            case 2:
                activity.setTheme(R.style.AppThemeBlack_NoActionBar);
                break;
            case 3:
                activity.setTheme(R.style.AppThemeYTRed_NoActionBar);
                break;
            case 4:
                activity.setTheme(R.style.AppThemeWhatsappGreen_NoActionBar);
                break;
            case 5:
                activity.setTheme(R.style.AppThemeLINELime_NoActionBar);
                break;
            case 6:
                activity.setTheme(R.style.AppThemeKeepYellow_NoActionBar);
                break;
            case 7:
                activity.setTheme(R.style.AppThemeTwitterCyan_NoActionBar);
                break;
            case 8:
                activity.setTheme(R.style.AppThemeViberPruple_NoActionBar);
                break;
            case 9:
                activity.setTheme(R.style.AppThemeRedditSlate_NoActionBar);
                break;
            case 10:
                activity.setTheme(R.style.AppThemePinkRibbon_NoActionBar);
                break;
        }
    }


    /**
     * Maps the stored theme index to a primary color. The default branch covers theme 0 and any
     * out-of-range index, so a color is always returned. For example, theme 1 returns
     * colorGrayDark and theme 42 returns colorPrimary.
     */
    public static int getColorPrimary(Context context) {
        int theme = UserPrefs.getAppTheme(context);
        int primary;
        switch (theme) {
            case 1:
                primary = context.getResources().getColor(R.color.colorGrayDark);
                break;
            case 2:
                primary = context.getResources().getColor(R.color.colorBlack);
                break;
            case 3:
                primary = context.getResources().getColor(R.color.youtubeRedPrimary);
                break;
            case 4:
                primary = context.getResources().getColor(R.color.whatsappGreenPrimary);
                break;
            case 5:
                primary = context.getResources().getColor(R.color.lineLimePrimary);
                break;
            case 6:
                primary = context.getResources().getColor(R.color.keepYellowPrimary);
                break;
            case 7:
                primary = context.getResources().getColor(R.color.twitterCyanPrimary);
                break;
            case 8:
                primary = context.getResources().getColor(R.color.viberPurplePrimary);
                break;
            case 9:
                primary = context.getResources().getColor(R.color.redditSlatePrimary);
                break;
            case 10:
                primary = context.getResources().getColor(R.color.pinkRibbonDark);
                break;

            case 0:
            default:
                primary = context.getResources().getColor(R.color.colorPrimary);
                break;
        }

        return primary;
    }


    /**
     * Maps the theme index to the dark variant of its primary color. Themes 1 and 2 share black,
     * and the default branch again catches 0 and unknown indexes.
     */
    public static int getColorPrimaryDark(Context context) {
        int theme = UserPrefs.getAppTheme(context);
        int primaryDark;
        switch (theme) {
            case 1:
            case 2:
                primaryDark = context.getResources().getColor(R.color.colorBlack);
                break;
            case 3:
                primaryDark = context.getResources().getColor(R.color.youtubeRedPrimaryDark);
                break;
            case 4:
                primaryDark = context.getResources().getColor(R.color.whatsappGreenPrimaryDark);
                break;
            case 5:
                primaryDark = context.getResources().getColor(R.color.lineLimePrimaryDark);
                break;
            case 6:
                primaryDark = context.getResources().getColor(R.color.keepYellowPrimaryDark);
                break;
            case 7:
                primaryDark = context.getResources().getColor(R.color.twitterCyanPrimaryDark);
                break;
            case 8:
                primaryDark = context.getResources().getColor(R.color.viberPurplePrimaryDark);
                break;
            case 9:
                primaryDark = context.getResources().getColor(R.color.redditSlatePrimaryDark);
                break;
            case 10:
                primaryDark = context.getResources().getColor(R.color.pinkRibbonDark);
                break;

            // Falls back to the app's own dark primary color, which keeps the result defined for
            // any stored value.
            case 0:
            default:
                primaryDark = context.getResources().getColor(R.color.colorPrimaryDark);
                break;
        }

        return primaryDark;
    }
}
