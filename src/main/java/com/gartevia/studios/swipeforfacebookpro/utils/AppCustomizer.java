/*
 * Applies the user's chosen theme and layout to the app's activities and keeps the resulting
 * colours in static fields for other code to read. Each setup method reads the theme index from
 * UserPrefs and calls setTheme before any setContentView, so the views it inflates pick up that
 * theme's attributes. The main and settings setups also paint backgrounds, and the main setup
 * picks tab colours from the look-and-feel index. The static fields are shared by every activity
 * and hold whatever the most recent setup wrote, while getColorPrimary and getColorPrimaryDark
 * read the preference afresh on each call.
 */
package com.gartevia.studios.swipeforfacebookpro.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.gartevia.studios.swipeforfacebookpro.R;

/**
 * Class that contains functions for styling the app
 * ( theme and layout )
 */

public class AppCustomizer {

    /**
     * Theme index written by whichever setup method ran last. Indexes 0 to 10 have styles; any
     * other value hits the default branch and leaves the activity's manifest theme in place.
     */
    public static int theme;
    /**
     * Look-and-feel index, written only by setMainThemeAndLayout, so it keeps its previous value
     * while settings or splash screens are set up.
     */
    public static int lookFeel;
    /**
     * Background colour from the last main or settings setup. It is the Facebook background colour
     * unless the theme is 1 (medium gray) or 2 (black).
     */
    public static int COLOR_BG;
    /**
     * Both tab colours are assigned only in setMainThemeAndLayout, so they read 0, the int
     * default, until a main setup has run.
     */
    private static int COLOR_TAB_SELECTED;
    private static int COLOR_TAB_UNSELECTED;

    /**
     * Returns the value cached by the last main setup; it does not re-read preferences.
     */
    public static int getColorTabSelected() {
        return COLOR_TAB_SELECTED;
    }

    public static int getColorTabUnselected() {
        return COLOR_TAB_UNSELECTED;
    }

    /**
     * set the theme and the layout of the main activity
     *
     * @param act activity to apply the style to
     */

    public static void setMainThemeAndLayout(Activity act) {
        // Starting colour that only the dark (1) and black (2) cases replace, so every other theme
        // keeps the Facebook background.
        int bgColor = act.getResources().getColor(R.color.colorFbBg);

        theme = UserPrefs.getAppTheme(act);
        switch (theme) {
            case 0:
                act.setTheme(R.style.AppTheme_NoActionBar);
                break;
            case 1:
                act.setTheme(R.style.AppThemeDark_NoActionBar);
                bgColor = act.getResources().getColor(R.color.colorGrayMed);
                break;
            case 2:
                act.setTheme(R.style.AppThemeBlack_NoActionBar);
                bgColor = act.getResources().getColor(R.color.colorBlack);
                break;
            case 3:
                act.setTheme(R.style.AppThemeYTRed_NoActionBar);
                break;
            case 4:
                act.setTheme(R.style.AppThemeWhatsappGreen_NoActionBar);
                break;
            case 5:
                act.setTheme(R.style.AppThemeLINELime_NoActionBar);
                break;
            case 6:
                act.setTheme(R.style.AppThemeKeepYellow_NoActionBar);
                break;
            case 7:
                act.setTheme(R.style.AppThemeTwitterCyan_NoActionBar);
                break;
            case 8:
                act.setTheme(R.style.AppThemeViberPruple_NoActionBar);
                break;
            case 9:
                act.setTheme(R.style.AppThemeRedditSlate_NoActionBar);
                break;
            case 10:
                act.setTheme(R.style.AppThemePinkRibbon_NoActionBar);
                break;
            default:
                break;
        }

        COLOR_BG = bgColor;

        // Only indexes 0 to 3 inflate a layout here; each one sets both tab colours along with the
        // content view.
        lookFeel = UserPrefs.getLookFeel(act);

        switch (lookFeel) {
            case 0:

                act.setContentView(R.layout.activity_main_swipe);

                COLOR_TAB_SELECTED = act.getResources().getColor(R.color.colorWhite);
                // Themes 1 and 2 are the dark ones, so unselected tabs get a light tint there. For
                // example, theme 2 gives semi-white, while theme 3 falls to the else branch and
                // gets semi-black.
                if (theme > 0 && theme < 3)
                    COLOR_TAB_UNSELECTED = act.getResources().getColor(R.color.colorSemiWhite);
                else
                    COLOR_TAB_UNSELECTED = act.getResources().getColor(R.color.colorSemiBlack);
                break;

            // Classic and iOS layouts share their tab colours and differ only in the layout
            // inflated.
            case 1:
            case 2:
                if (lookFeel == 1)
                    act.setContentView(R.layout.activity_main_classic);
                else
                    act.setContentView(R.layout.activity_main_ios);


                // Selected tabs take the theme's primary colour, which getColorPrimary looks up
                // again from preferences rather than from the theme field set above.
                COLOR_TAB_SELECTED = AppCustomizer.getColorPrimary(act);
                COLOR_TAB_UNSELECTED = act.getResources().getColor(R.color.colorSemiBlack);
                break;

            case 3:
                act.setContentView(R.layout.activity_main_gplus);

                COLOR_TAB_SELECTED = act.getResources().getColor(R.color.colorWhite);
                COLOR_TAB_UNSELECTED = act.getResources().getColor(R.color.colorSemiWhite);
                break;
        }

        // Runs after setContentView because findViewById can only find views once a layout is
        // inflated. Every layout chosen above must therefore contain webViewHolder and, for dark
        // themes, a toolbar.
        act.findViewById(R.id.webViewHolder).setBackgroundColor(bgColor);
        act.getWindow().getDecorView().setBackgroundColor(bgColor);

        // Same dark-theme test as the tab colours. The popup theme is applied only on Lollipop and
        // above, so older devices keep the default menu popup.
        if (theme > 0 && theme < 3) {
            Toolbar toolbar = (Toolbar) act.findViewById(R.id.toolbar);

            // setting the menu popup context to the dark theme
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                toolbar.setPopupTheme(R.style.AppThemeDark_PopupOverlay);
        }
    }

    /**
     * set the theme and the layout of the settings activity
     *
     * @param act activity to apply the style to
     */
    public static void setSettingsThemeAndLayout(Activity act) {
        int bgColor = act.getResources().getColor(R.color.colorFbBg);

        // Settings uses its dark layout for themes 1 and 2 and the ordinary layout for 0 and 3 to
        // 10. The default branch sets neither theme nor layout.
        theme = UserPrefs.getAppTheme(act);
        switch (theme) {
            case 0:
                act.setTheme(R.style.AppTheme_NoActionBar);
                act.setContentView(R.layout.activity_settings);
                break;
            case 1:
                act.setTheme(R.style.AppThemeDark_NoActionBar);
                act.setContentView(R.layout.activity_settings_dark);
                bgColor = act.getResources().getColor(R.color.colorGrayMed);
                break;
            case 2:
                act.setTheme(R.style.AppThemeBlack_NoActionBar);
                act.setContentView(R.layout.activity_settings_dark);
                bgColor = act.getResources().getColor(R.color.colorBlack);
                break;
            case 3:
                act.setTheme(R.style.AppThemeYTRed_NoActionBar);
                act.setContentView(R.layout.activity_settings);
                break;
            case 4:
                act.setTheme(R.style.AppThemeWhatsappGreen_NoActionBar);
                act.setContentView(R.layout.activity_settings);
                break;
            case 5:
                act.setTheme(R.style.AppThemeLINELime_NoActionBar);
                act.setContentView(R.layout.activity_settings);
                break;
            case 6:
                act.setTheme(R.style.AppThemeKeepYellow_NoActionBar);
                act.setContentView(R.layout.activity_settings);
                break;
            case 7:
                act.setTheme(R.style.AppThemeTwitterCyan_NoActionBar);
                act.setContentView(R.layout.activity_settings);
                break;
            case 8:
                act.setTheme(R.style.AppThemeViberPruple_NoActionBar);
                act.setContentView(R.layout.activity_settings);
                break;
            case 9:
                act.setTheme(R.style.AppThemeRedditSlate_NoActionBar);
                act.setContentView(R.layout.activity_settings);
                break;
            case 10:
                act.setTheme(R.style.AppThemePinkRibbon_NoActionBar);
                act.setContentView(R.layout.activity_settings);
                break;
            default:
                break;
        }

        // Overwrites the same shared background that the main setup writes, so later readers see
        // the settings value until the main setup runs again.
        COLOR_BG = bgColor;

        act.getWindow().getDecorView().setBackgroundColor(bgColor);

        // The null check lets this method serve settings layouts that have no cards holder. The
        // loop casts every child of the holder to CardView, so only cards may be placed directly
        // inside it.
        if (act.findViewById(R.id.cards_holder) != null && theme > 0 && theme < 3) {
            // If the activity uses a cards holder ( so it has items that look
            // like cards), give every card the dark theme background color

            LinearLayout ll = (LinearLayout) act.findViewById(R.id.cards_holder);
            for (int i = 0; i < ll.getChildCount(); i++) {
                CardView crd = (CardView) ll.getChildAt(i);
                // Theme 1 gives light-gray cards on the medium-gray background. Theme 2 gives
                // black cards that match its black background.
                if (theme == 1)
                    crd.setCardBackgroundColor(act.getResources().getColor(R.color.colorGrayLight));
                else if (theme == 2)
                    crd.setCardBackgroundColor(act.getResources().getColor(R.color.colorBlack));
            }
        }
    }

    /**
     * set the theme of the splash activity
     *
     * @param act activity to apply the style to
     */
    public static void setSplashThemeAndLayout(Activity act) {
        act.getResources().getColor(R.color.colorFbBg);

        // Splash setup only selects the theme. It inflates no layout and touches none of the
        // colour fields except theme.
        theme = UserPrefs.getAppTheme(act);
        switch (theme) {
            case 0:
                act.setTheme(R.style.AppTheme_NoActionBar);
                break;
            case 1:
                act.setTheme(R.style.AppThemeDark_NoActionBar);
                break;
            case 2:
                act.setTheme(R.style.AppThemeBlack_NoActionBar);
                break;
            case 3:
                act.setTheme(R.style.AppThemeYTRed_NoActionBar);
                break;
            case 4:
                act.setTheme(R.style.AppThemeWhatsappGreen_NoActionBar);
                break;
            case 5:
                act.setTheme(R.style.AppThemeLINELime_NoActionBar);
                break;
            case 6:
                act.setTheme(R.style.AppThemeKeepYellow_NoActionBar);
                break;
            case 7:
                act.setTheme(R.style.AppThemeTwitterCyan_NoActionBar);
                break;
            case 8:
                act.setTheme(R.style.AppThemeViberPruple_NoActionBar);
                break;
            case 9:
                act.setTheme(R.style.AppThemeRedditSlate_NoActionBar);
                break;
            case 10:
                act.setTheme(R.style.AppThemePinkRibbon_NoActionBar);
                break;
            default:
                break;
        }
    }

    /**
     * function to get the primary color of the
     * app's theme that is currently set by user
     *
     * @param c passing the context
     * @return return the color
     */
    public static int getColorPrimary(Context c) {
        int color;
        // This local variable hides the static field and is read straight from preferences, so the
        // result is valid even before any setup method has run.
        int theme = UserPrefs.getAppTheme(c);

        // Unknown indexes fall back to the same colour as theme 0. Theme 10 returns pinkRibbonDark
        // here, which is the same resource getColorPrimaryDark returns for that theme.
        switch (theme) {
            case 0:
                color = c.getResources().getColor(R.color.colorPrimary);
                break;
            case 1:
                color = c.getResources().getColor(R.color.colorGrayDark);
                break;
            case 2:
                color = c.getResources().getColor(R.color.colorBlack);
                break;
            case 3:
                color = c.getResources().getColor(R.color.youtubeRedPrimary);
                break;
            case 4:
                color = c.getResources().getColor(R.color.whatsappGreenPrimary);
                break;
            case 5:
                color = c.getResources().getColor(R.color.lineLimePrimary);
                break;
            case 6:
                color = c.getResources().getColor(R.color.keepYellowPrimary);
                break;
            case 7:
                color = c.getResources().getColor(R.color.twitterCyanPrimary);
                break;
            case 8:
                color = c.getResources().getColor(R.color.viberPurplePrimary);
                break;
            case 9:
                color = c.getResources().getColor(R.color.redditSlatePrimary);
                break;
            case 10:
                color = c.getResources().getColor(R.color.pinkRibbonDark);
                break;
            default:
                color = c.getResources().getColor(R.color.colorPrimary);
                break;
        }

        return color;
    }

    /**
     * function to get the dark primary color of the
     * app's theme that is currently set by user
     *
     * @param c passing the context
     * @return return the color
     */
    public static int getColorPrimaryDark(Context c) {
        // Mirrors getColorPrimary and also re-reads the preference on every call.
        int color;
        int theme = UserPrefs.getAppTheme(c);

        switch (theme) {
            case 0:
                color = c.getResources().getColor(R.color.colorPrimaryDark);
                break;
            // Dark and black themes share black as their dark primary, even though their primary
            // colours differ: dark gray for 1 and black for 2.
            case 1:
                color = c.getResources().getColor(R.color.colorBlack);
                break;
            case 2:
                color = c.getResources().getColor(R.color.colorBlack);
                break;
            case 3:
                color = c.getResources().getColor(R.color.youtubeRedPrimaryDark);
                break;
            case 4:
                color = c.getResources().getColor(R.color.whatsappGreenPrimaryDark);
                break;
            case 5:
                color = c.getResources().getColor(R.color.lineLimePrimaryDark);
                break;
            case 6:
                color = c.getResources().getColor(R.color.keepYellowPrimaryDark);
                break;
            case 7:
                color = c.getResources().getColor(R.color.twitterCyanPrimaryDark);
                break;
            case 8:
                color = c.getResources().getColor(R.color.viberPurplePrimaryDark);
                break;
            case 9:
                color = c.getResources().getColor(R.color.redditSlatePrimaryDark);
                break;
            case 10:
                color = c.getResources().getColor(R.color.pinkRibbonDark);
                break;
            // As in getColorPrimary, an out-of-range index yields the default theme's colour
            // instead of failing.
            default:
                color = c.getResources().getColor(R.color.colorPrimaryDark);
                break;
        }

        return color;
    }
}
