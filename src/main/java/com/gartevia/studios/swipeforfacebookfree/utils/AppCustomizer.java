/*
 * Applies the user's chosen language, theme and layout to the app's activities, and supplies the
 * per-theme colors that other code reads. Each set*ThemeAndLayout entry point first rewrites the
 * resource locale, then reads a theme index from 0 to 10 through getTheme and applies a style with
 * Activity.setTheme before any setContentView. It then repaints the views that the style alone
 * does not color. The main and lite entry points hand that repainting to setTheme, which also
 * fills the static tab colors that are read back through the two getters. The getColor* methods
 * each map the same theme index to a color resource, and any unlisted index falls back to the
 * theme 0 color.
 */
package com.gartevia.studios.swipeforfacebookfree.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.main.LiteActivity;
import com.gartevia.studios.swipeforfacebookfree.main.MainActivity;

import java.util.Locale;

/**
 * Holds only static members. lookFeel and the tab colors are shared by every activity that calls
 * in, so they always reflect the most recent call.
 */
public class AppCustomizer {

    public static int theme;
    /**
     * Holds the last look-and-feel index read from preferences by setMainThemeAndLayout,
     * setLiteThemeAndLayout or setTheme. Values 0 to 3 select the swipe, classic, ios and gplus
     * layout variants.
     */
    public static int lookFeel;
    /**
     * Tab colors computed by setTheme, only for MainActivity and LiteActivity callers. Until such
     * a call they hold 0, Java's default for an int, and afterwards they keep the values from the
     * latest qualifying call.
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
     * Prepares the main activity: locale, then style, then one of four layouts chosen by lookFeel,
     * then setTheme for the colors the style does not set. The order matters: the style must be
     * set before inflation to affect the views, and setTheme looks up appbar, toolbar, menu and
     * FAB views that exist only after setContentView has run.
     */
    public static void setMainThemeAndLayout(Activity activity) {
        setLocale(activity);

        int theme = getTheme(activity);

        // A theme index outside 0 to 10 matches no case, so the activity keeps whatever theme it
        // already had, while the color getters used later fall back to the theme 0 colors.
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

        lookFeel = UserPrefs.getLookFeel(activity);
        // Value 0 gives the swipe layout. Values 1 and 2 share a case and split inside it, 1 to
        // classic and 2 to ios. Value 3 gives gplus. Any other value inflates no layout here, and
        // the lookups in setTheme then find nothing.
        switch (lookFeel) {
            case 0:
                activity.setContentView(R.layout.activity_main_swipe);
                break;
            case 1:
            case 2:
                if (lookFeel == 1)
                    activity.setContentView(R.layout.activity_main_classic);
                else
                    activity.setContentView(R.layout.activity_main_ios);
                break;
            case 3:
                activity.setContentView(R.layout.activity_main_gplus);
                break;
        }

        // Runs last because it paints views found by id in the layout inflated just above.
        setTheme(activity);
    }

    /**
     * Follows the same sequence as setMainThemeAndLayout but with the lite layouts. The FAB and
     * tab block in setTheme runs only if the caller is actually a LiteActivity or MainActivity
     * instance.
     */
    public static void setLiteThemeAndLayout(Activity activity) {
        setLocale(activity);

        int theme = getTheme(activity);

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

        lookFeel = UserPrefs.getLookFeel(activity);
        // Layout choice mirrors the main variant: 0 swipe, 1 classic, 2 ios, 3 gplus.
        switch (lookFeel) {
            case 0:
                activity.setContentView(R.layout.activity_lite_swipe);
                break;
            case 1:
            case 2:
                if (lookFeel == 1)
                    activity.setContentView(R.layout.activity_lite_classic);
                else
                    activity.setContentView(R.layout.activity_lite_ios);
                break;
            case 3:
                activity.setContentView(R.layout.activity_lite_gplus);
                break;
        }

        setTheme(activity);
    }

    /**
     * Prepares the web view screen with the transparent style family and one fixed layout. It does
     * not call setTheme, so it repeats the appbar, toolbar, status bar and action-text steps
     * itself and leaves FAB and tab colors untouched.
     */
    public static void setWebThemeAndLayout(Activity activity) {
        setLocale(activity);

        int theme = getTheme(activity);

        // Index 6 maps to the same transparent style as index 0. The appbar and status bar colors
        // below still come from the getters for index 6.
        switch (theme) {
            case 0:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBar);
                break;
            case 1:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarDark);
                break;
            case 2:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarBlack);
                break;
            case 3:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarYTRed);
                break;
            case 4:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarWhatsappGreen);
                break;
            case 5:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarLINELime);
                break;
            case 6:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBar);
                break;
            case 7:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarTwitterCyan);
                break;
            case 8:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarViberPurple);
                break;
            case 9:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarRedditSlate);
                break;
            case 10:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarRibbonPink);
                break;
        }

        // Inflated after the style is set so that the style takes effect. The steps below look up
        // appbar, toolbar, menu_actions_holder and action_images_enabled in this layout.
        activity.setContentView(R.layout.activity_web_view);

        // Both getters call getTheme again, so these colors match the index used for the style
        // above as long as the preferences and Helpers.isNight give the same answer between calls.
        int colorPrimary = AppCustomizer.getColorPrimary(activity);
        int colorPrimaryDark = AppCustomizer.getColorPrimaryDark(activity);

        AppBarLayout appbar = (AppBarLayout) activity.findViewById(R.id.appbar);
        appbar.setBackgroundColor(colorPrimary);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The test theme > 0 && theme < 3 selects exactly indexes 1 and 2. For example, theme 2
        // gets the dark popup overlay for the toolbar's menus, while theme 3 gets the default
        // overlay.
        if (theme > 0 && theme < 3) {
            toolbar.setPopupTheme(R.style.AppThemeDark_PopupOverlay);
        } else {
            toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay);
        }

        // setStatusBarColor exists only from API 21 and paints the bar only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. Older devices instead get a white toolbar
        // title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorPrimaryDark);
        } else {
            toolbar.setTitleTextColor(Color.WHITE);
        }

        LinearLayout actionsHolder = (LinearLayout) activity.findViewById(R.id.menu_actions_holder);
        TextView blockImagesText = (TextView) activity.findViewById(R.id.action_images_enabled);
        // Only TextView children of the actions holder are recolored; other child types are
        // skipped. The separate images text is set on every matching child, so it ends with the
        // same color, but only if at least one TextView child exists.
        for (int i = 0; i < actionsHolder.getChildCount(); i++) {
            if (actionsHolder.getChildAt(i) instanceof TextView) {
                TextView text = (TextView) actionsHolder.getChildAt(i);
                if (theme == 1 || theme == 2) {
                    text.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                    blockImagesText.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                } else {
                    text.setTextColor(ContextCompat.getColor(activity, R.color.colorGrayDark));
                    blockImagesText.setTextColor(ContextCompat.getColor(activity, R.color.colorGrayDark));
                }
            }
        }
    }

    /**
     * Mirrors setWebThemeAndLayout step for step, with an identical style table, and differs only
     * in inflating the peek layout.
     */
    public static void setPeekThemeAndLayout(Activity activity) {
        setLocale(activity);

        int theme = getTheme(activity);

        switch (theme) {
            case 0:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBar);
                break;
            case 1:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarDark);
                break;
            case 2:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarBlack);
                break;
            case 3:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarYTRed);
                break;
            case 4:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarWhatsappGreen);
                break;
            case 5:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarLINELime);
                break;
            case 6:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBar);
                break;
            case 7:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarTwitterCyan);
                break;
            case 8:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarViberPurple);
                break;
            case 9:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarRedditSlate);
                break;
            case 10:
                activity.setTheme(R.style.AppTheme_Transparent_NoActionBarRibbonPink);
                break;
        }

        // Inflated after the style is set. It needs the same ids as the web layout, because the
        // same lookups follow.
        activity.setContentView(R.layout.activity_peek);

        int colorPrimary = AppCustomizer.getColorPrimary(activity);
        int colorPrimaryDark = AppCustomizer.getColorPrimaryDark(activity);

        AppBarLayout appbar = (AppBarLayout) activity.findViewById(R.id.appbar);
        appbar.setBackgroundColor(colorPrimary);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (theme > 0 && theme < 3) {
            toolbar.setPopupTheme(R.style.AppThemeDark_PopupOverlay);
        } else {
            toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorPrimaryDark);
        } else {
            toolbar.setTitleTextColor(Color.WHITE);
        }

        // Same action-text recoloring as the web screen: colorWhite for themes 1 and 2,
        // colorGrayDark for every other index.
        LinearLayout actionsHolder = (LinearLayout) activity.findViewById(R.id.menu_actions_holder);
        TextView blockImagesText = (TextView) activity.findViewById(R.id.action_images_enabled);
        for (int i = 0; i < actionsHolder.getChildCount(); i++) {
            if (actionsHolder.getChildAt(i) instanceof TextView) {
                TextView text = (TextView) actionsHolder.getChildAt(i);
                if (theme == 1 || theme == 2) {
                    text.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                    blockImagesText.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                } else {
                    text.setTextColor(ContextCompat.getColor(activity, R.color.colorGrayDark));
                    blockImagesText.setTextColor(ContextCompat.getColor(activity, R.color.colorGrayDark));
                }
            }
        }
    }

    /**
     * Repaints the current layout to the active theme. Every caller gets the appbar, toolbar
     * popup, status bar, menu card and action texts. Only MainActivity and LiteActivity callers
     * also get FAB colors, window background, tab colors and the bookmarks drawer. It must run
     * after setContentView with a layout holding appbar, toolbar, main_menu, menu_actions_holder
     * and action_images_enabled, because findViewById returns null for a missing id and the calls
     * on it would throw.
     */
    public static void setTheme(Activity activity) {
        // Each getter below re-reads the index through getTheme, so all five values agree with
        // this local theme while the preferences stay unchanged.
        int theme = getTheme(activity);
        int colorPrimary = getColorPrimary(activity);
        int colorPrimaryDark = getColorPrimaryDark(activity);
        int colorAccent = getColorAccent(activity);
        int colorBg = getColorBg(activity);

        AppBarLayout appbar = (AppBarLayout) activity.findViewById(R.id.appbar);
        appbar.setBackgroundColor(colorPrimary);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (theme > 0 && theme < 3) {
            toolbar.setPopupTheme(R.style.AppThemeDark_PopupOverlay);
        } else {
            toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorPrimaryDark);
        } else {
            toolbar.setTitleTextColor(Color.WHITE);
        }

        // This block looks up the FAB menu, its four buttons and the bookmarks views by id. It
        // therefore runs only for MainActivity and LiteActivity callers, and those layouts must
        // contain all of these ids.
        if ((activity instanceof LiteActivity) || (activity instanceof MainActivity)) {
            FloatingActionMenu fam = (FloatingActionMenu) activity.findViewById(R.id.menuFAB);
            // The menu button and each of the four action buttons get the accent color for both
            // the normal and the pressed state.
            fam.setMenuButtonColorNormal(colorAccent);
            fam.setMenuButtonColorPressed(colorAccent);

            FloatingActionButton note = (FloatingActionButton) activity.findViewById(R.id.textFAB);
            note.setColorNormal(colorAccent);
            note.setColorPressed(colorAccent);

            FloatingActionButton photo = (FloatingActionButton) activity.findViewById(R.id.photoFAB);
            photo.setColorNormal(colorAccent);
            photo.setColorPressed(colorAccent);

            FloatingActionButton checkin = (FloatingActionButton) activity.findViewById(R.id.checkinFAB);
            checkin.setColorNormal(colorAccent);
            checkin.setColorPressed(colorAccent);

            FloatingActionButton share = (FloatingActionButton) activity.findViewById(R.id.shareFAB);
            share.setColorNormal(colorAccent);
            share.setColorPressed(colorAccent);

            // The decor view takes getColorBg, which gives themes 3 to 10 the same background as
            // theme 0.
            activity.getWindow().getDecorView().setBackgroundColor(colorBg);

            lookFeel = UserPrefs.getLookFeel(activity);
            // For example, lookFeel 0 with theme 1 gives colorWhite selected tabs and
            // colorSemiWhite unselected tabs, while lookFeel 0 with theme 5 gives colorSemiBlack
            // unselected tabs. lookFeel 1 and 2 use the theme's primary color for the selected
            // tab. Any other lookFeel leaves both fields at their previous values.
            switch (lookFeel) {
                case 0:
                    COLOR_TAB_SELECTED = ContextCompat.getColor(activity, R.color.colorWhite);
                    if (theme > 0 && theme < 3)
                        COLOR_TAB_UNSELECTED = ContextCompat.getColor(activity, R.color.colorSemiWhite);
                    else
                        COLOR_TAB_UNSELECTED = ContextCompat.getColor(activity, R.color.colorSemiBlack);
                    break;
                case 1:
                case 2:
                    COLOR_TAB_SELECTED = getColorPrimary(activity);
                    COLOR_TAB_UNSELECTED = ContextCompat.getColor(activity, R.color.colorSemiBlack);
                    break;
                case 3:
                    COLOR_TAB_SELECTED = ContextCompat.getColor(activity, R.color.colorWhite);
                    COLOR_TAB_UNSELECTED = ContextCompat.getColor(activity, R.color.colorSemiWhite);
                    break;
            }

            // The bookmarks header follows the primary color. The drawer body takes the theme
            // background for themes 1 and 2 and a fixed literal color for every other index.
            activity.findViewById(R.id.bookmarks_header).setBackgroundColor(AppCustomizer.getColorPrimary(activity));
            if (theme == 1 || theme == 2)
                activity.findViewById(R.id.bookmarks_drawer).setBackgroundColor(colorBg);
            else
                activity.findViewById(R.id.bookmarks_drawer).setBackgroundColor(Color.parseColor("#f9f9f9"));
        }

        // The menu card's final color comes from the branch below: colorGrayMed for themes 1 and
        // 2, and the same fixed literal color as the drawer for all other indexes.
        CardView menu = (CardView) activity.findViewById(R.id.main_menu);
        menu.setCardBackgroundColor(getColorBg(activity));
        if (theme != 1 && theme != 2)
            menu.setCardBackgroundColor(Color.parseColor("#f9f9f9"));
        else
            menu.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorGrayMed));

        LinearLayout actionsHolder = (LinearLayout) activity.findViewById(R.id.menu_actions_holder);
        TextView blockImagesText = (TextView) activity.findViewById(R.id.action_images_enabled);
        // For example, theme 0 turns every TextView child, and the images text, colorGrayDark.
        // Theme 1 turns them colorWhite.
        for (int i = 0; i < actionsHolder.getChildCount(); i++) {
            if (actionsHolder.getChildAt(i) instanceof TextView) {
                TextView text = (TextView) actionsHolder.getChildAt(i);
                if (theme == 1 || theme == 2) {
                    text.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                    blockImagesText.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
                } else {
                    text.setTextColor(ContextCompat.getColor(activity, R.color.colorGrayDark));
                    blockImagesText.setTextColor(ContextCompat.getColor(activity, R.color.colorGrayDark));
                }
            }
        }
    }

    /**
     * Prepares the settings screen, where the theme index picks both the style and the layout.
     * Themes 1 and 2 inflate the dark settings layout, and every other listed index the normal
     * one. An index outside 0 to 10 sets neither a style nor a layout in this call, yet the window
     * background and card steps still run.
     */
    public static void setSettingsThemeAndLayout(Activity activity) {
        setLocale(activity);

        // Starts at the default background and is overridden only in the cases for themes 1 and 2.
        // For example, theme 2 ends with colorBlack painted on the window's decor view.
        int colorBg = ContextCompat.getColor(activity, R.color.colorFbBg);
        int theme = getTheme(activity);

        switch (theme) {
            case 0:
                activity.setTheme(R.style.AppTheme_NoActionBar);
                activity.setContentView(R.layout.activity_settings);
                break;
            case 1:
                activity.setTheme(R.style.AppThemeDark_NoActionBar);
                activity.setContentView(R.layout.activity_settings_dark);
                colorBg = ContextCompat.getColor(activity, R.color.colorGrayMed);
                break;
            case 2:
                activity.setTheme(R.style.AppThemeBlack_NoActionBar);
                activity.setContentView(R.layout.activity_settings_dark);
                colorBg = ContextCompat.getColor(activity, R.color.colorBlack);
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

        activity.getWindow().getDecorView().setBackgroundColor(colorBg);

        // The null check lets this run on layouts without a cards holder. When the holder exists
        // and the theme is 1 or 2, each child is cast to CardView, so every child must be one.
        // Theme 1 cards become colorGrayLight and theme 2 cards colorBlack.
        if (activity.findViewById(R.id.cards_holder) != null && theme > 0 && theme < 3) {
            LinearLayout cardsHolder = (LinearLayout) activity.findViewById(R.id.cards_holder);
            for (int i = 0; i < cardsHolder.getChildCount(); i++) {
                CardView card = (CardView) cardsHolder.getChildAt(i);
                if (theme == 1)
                    card.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorGrayLight));
                else if (theme == 2)
                    card.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorBlack));
            }
        }
    }

    /**
     * Sets only locale and style. No layout is inflated here, so a setContentView made afterwards
     * by the caller is what picks up this style.
     */
    public static void setSplashPasswordThemeAndLayout(Activity activity) {
        setLocale(activity);

        int theme = getTheme(activity);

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
     * Maps the theme index to the primary color used for the appbar, bookmarks header and lookFeel
     * 1 and 2 selected tabs. Index 0 and any unlisted index share colorPrimary, so 11 or -1 also
     * return it.
     */
    public static int getColorPrimary(Context context) {
        int theme = getTheme(context);
        switch (theme) {
            case 0:
            default:
                return ContextCompat.getColor(context, R.color.colorPrimary);
            case 1:
                return ContextCompat.getColor(context, R.color.colorGrayDark);
            case 2:
                return ContextCompat.getColor(context, R.color.colorBlack);
            case 3:
                return ContextCompat.getColor(context, R.color.youtubeRedPrimary);
            case 4:
                return ContextCompat.getColor(context, R.color.whatsappGreenPrimary);
            case 5:
                return ContextCompat.getColor(context, R.color.lineLimePrimary);
            case 6:
                return ContextCompat.getColor(context, R.color.keepYellowPrimary);
            case 7:
                return ContextCompat.getColor(context, R.color.twitterCyanPrimary);
            case 8:
                return ContextCompat.getColor(context, R.color.viberPurplePrimary);
            case 9:
                return ContextCompat.getColor(context, R.color.redditSlatePrimary);
            case 10:
                return ContextCompat.getColor(context, R.color.pinkRibbonPrimary);
        }
    }

    /**
     * Matches the given int against the R.color identifiers in the switch, not against resolved
     * color values. For example, passing R.color.colorBlack yields 2, and a value equal to none of
     * the ten ids yields 0.
     */
    public static int getAppThemeFromColorPrimary(int colorPrimary) {
        int colorTint = colorPrimary & 0x00ffffff;
        String hex = String.format("#%06X", colorTint);
        switch (colorPrimary) {
            case R.color.colorGrayDark: return 1;
            case R.color.colorBlack: return 2;
            case R.color.youtubeRedPrimary: return 3;
            case R.color.whatsappGreenPrimary: return 4;
            case R.color.lineLimePrimary: return 5;
            case R.color.keepYellowPrimary: return 6;
            case R.color.twitterCyanPrimary: return 7;
            case R.color.viberPurplePrimary: return 8;
            case R.color.redditSlatePrimary: return 9;
            case R.color.pinkRibbonPrimary: return 10;
            default:return 0;
        }
    }

    /**
     * Status bar color. Themes 1 and 2 both return colorBlack, and unlisted indexes fall back to
     * colorPrimaryDark.
     */
    public static int getColorPrimaryDark(Context context) {
        int theme = getTheme(context);
        switch (theme) {
            case 0:
            default:
                return ContextCompat.getColor(context, R.color.colorPrimaryDark);
            case 1:
                return ContextCompat.getColor(context, R.color.colorBlack);
            case 2:
                return ContextCompat.getColor(context, R.color.colorBlack);
            case 3:
                return ContextCompat.getColor(context, R.color.youtubeRedPrimaryDark);
            case 4:
                return ContextCompat.getColor(context, R.color.whatsappGreenPrimaryDark);
            case 5:
                return ContextCompat.getColor(context, R.color.lineLimePrimaryDark);
            case 6:
                return ContextCompat.getColor(context, R.color.keepYellowPrimaryDark);
            case 7:
                return ContextCompat.getColor(context, R.color.twitterCyanPrimaryDark);
            case 8:
                return ContextCompat.getColor(context, R.color.viberPurplePrimaryDark);
            case 9:
                return ContextCompat.getColor(context, R.color.redditSlatePrimaryDark);
            case 10:
                return ContextCompat.getColor(context, R.color.pinkRibbonPrimaryDark);
        }
    }

    /**
     * Accent for the FAB menu and its buttons. Indexes 0, 1, 2 and unlisted values all return
     * colorPrimaryDark. Themes 3, 5, 7 and 10 reuse their primary color as the accent.
     */
    public static int getColorAccent(Context context) {
        int theme = getTheme(context);
        switch (theme) {
            case 0:
            default:
                return ContextCompat.getColor(context, R.color.colorPrimaryDark);
            case 1:
                return ContextCompat.getColor(context, R.color.colorPrimaryDark);
            case 2:
                return ContextCompat.getColor(context, R.color.colorPrimaryDark);
            case 3:
                return ContextCompat.getColor(context, R.color.youtubeRedPrimary);
            case 4:
                return ContextCompat.getColor(context, R.color.whatsappGreenAccent);
            case 5:
                return ContextCompat.getColor(context, R.color.lineLimePrimary);
            case 6:
                return ContextCompat.getColor(context, R.color.keepYellowAccent);
            case 7:
                return ContextCompat.getColor(context, R.color.twitterCyanPrimary);
            case 8:
                return ContextCompat.getColor(context, R.color.viberPurpleAccent);
            case 9:
                return ContextCompat.getColor(context, R.color.redditSlateAccent);
            case 10:
                return ContextCompat.getColor(context, R.color.pinkRibbonPrimary);
        }
    }

    /**
     * Only themes 1 and 2 get their own background. Every other index, including 3 to 10, returns
     * colorFbBg through the default.
     */
    public static int getColorBg(Context context) {
        int theme = getTheme(context);
        switch (theme) {
            case 0:
            default:
                return ContextCompat.getColor(context, R.color.colorFbBg);
            case 1:
                return ContextCompat.getColor(context, R.color.colorGrayMed);
            case 2:
                return ContextCompat.getColor(context, R.color.colorBlack);
        }
    }

    /**
     * Same split as getColorBg: themes 1 and 2 return colorGrayMed and colorBlack, and every other
     * index returns colorWhite.
     */
    public static int getColorItemRead(Context context) {
        int theme = getTheme(context);
        switch (theme) {
            case 0:
            default:
                return ContextCompat.getColor(context, R.color.colorWhite);
            case 1:
                return ContextCompat.getColor(context, R.color.colorGrayMed);
            case 2:
                return ContextCompat.getColor(context, R.color.colorBlack);
        }
    }

    /**
     * Unlike the two getters above, each of the eleven indexes has an entry here, although themes
     * 1 and 2 share colorFbItemUnreadDark. Unlisted values get colorFbItemUnread.
     */
    public static int getColorItemUnread(Context context) {
        int theme = getTheme(context);
        switch (theme) {
            case 0:
            default:
                return ContextCompat.getColor(context, R.color.colorFbItemUnread);
            case 1:
                return ContextCompat.getColor(context, R.color.colorFbItemUnreadDark);
            case 2:
                return ContextCompat.getColor(context, R.color.colorFbItemUnreadDark);
            case 3:
                return ContextCompat.getColor(context, R.color.youtubeRedItemUnread);
            case 4:
                return ContextCompat.getColor(context, R.color.whatsappGreenItemUnread);
            case 5:
                return ContextCompat.getColor(context, R.color.lineLimeItemUnread);
            case 6:
                return ContextCompat.getColor(context, R.color.keepYellowItemUnread);
            case 7:
                return ContextCompat.getColor(context, R.color.twitterCyanItemUnread);
            case 8:
                return ContextCompat.getColor(context, R.color.viberPurpleItemUnread);
            case 9:
                return ContextCompat.getColor(context, R.color.redditSlateItemUnread);
            case 10:
                return ContextCompat.getColor(context, R.color.pinkRibbonItemUnread);
        }
    }

    /**
     * Returns colorBlack for every index except 1 and 2, which get colorWhite.
     */
    public static int getColorTextPrimary(Context context) {
        int theme = getTheme(context);
        switch (theme) {
            case 0:
            default:
                return ContextCompat.getColor(context, R.color.colorBlack);
            case 1:
                return ContextCompat.getColor(context, R.color.colorWhite);
            case 2:
                return ContextCompat.getColor(context, R.color.colorWhite);
        }
    }

    /**
     * Single source of the theme index for every method here. When Helpers.isNight returns true it
     * reads the night-theme preference, otherwise the normal app-theme preference. Callers call it
     * afresh each time, so the result follows any change in that answer.
     */
    public static int getTheme(Context context) {
        return Helpers.isNight(context) ? UserPrefs.getNightTheme(context) : UserPrefs.getAppTheme(context);
    }

    /**
     * Messaging client values 4, 5 and 6 give the messenger icon, and 7 the comment icon. Java
     * matches case 7 even though it is written after the default label, so only values other than
     * 4 to 7 reach the forum icon.
     */
    public static int getMessagesIcon(Context context) {
        switch (UserPrefs.getMessagingClient(context)) {
            case 4:
            case 5:
            case 6: return R.drawable.ic_facebook_messenger_white_24dp;
            default: return R.drawable.ic_forum_white_24dp;
            case 7: return R.drawable.ic_comment_white_24dp;
        }
    }

    /**
     * Replaces the locale in the activity's resource configuration. Strings loaded or inflated
     * afterwards therefore come from the chosen language, which is why every entry point except
     * setTheme calls this first, ahead of setContentView. Turning the stored language string into
     * a Locale is left to Helpers.getLocaleFromString.
     */
    private static void setLocale(Activity activity) {
        Locale myLocale = Helpers.getLocaleFromString(UserPrefs.getAppLanguage(activity));
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // Passes the existing display metrics back, so only the locale differs in the
        // configuration being applied.
        res.updateConfiguration(conf, dm);
    }
}
