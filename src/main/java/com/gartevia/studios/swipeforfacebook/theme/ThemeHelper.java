/*
 * Static helpers that color the window bars, toolbar, menus, sheets, floating buttons, search box
 * and feed cards of an activity. Most read hex strings from the activity's themeColors array and
 * parse them with Color.parseColor on each use; others take ready color ints from the caller.
 * ColorUtil.isColorDark chooses between light and dark variants throughout. Views are looked up by
 * id and cast, so each method must run after the activity's layout holding those ids has been set.
 * The class holds no state, but two methods here assign the whole system UI visibility mask, so
 * their call order decides which flags survive.
 */
package com.gartevia.studios.swipeforfacebook.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.annotation.ColorInt;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.CardView;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import android.support.design.widget.AppBarLayout;
import com.gartevia.studios.swipeforfacebook.activities.BaseActivity;
import com.gartevia.studios.swipeforfacebookfree.main.MainActivity;
import com.gartevia.studios.swipeforfacebook.preferences.AppUtils;
import com.gartevia.studios.swipeforfacebook.utils.PrimaryThemePreferences;
import com.gartevia.studios.swipeforfacebook.utils.SecondaryThemePreferences;
import com.gartevia.studios.swipeforfacebook.preferences.UserPreferences;
import com.gartevia.studios.swipeforfacebook.parser.Post;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeListener;
import com.thebluealliance.spectrum.internal.ColorUtil;

public class ThemeHelper {
    /**
     * Loads the shared sample background drawable from the activity's resources on every call;
     * nothing is cached.
     */
    public static Drawable getSampleBackground(AppCompatActivity activity) {
        return activity.getResources().getDrawable(R.drawable.widget_theme_sample_bg);
    }

    /**
     * Sets the navigation bar color on Lollipop and later; on Oreo and later, a light color also
     * adds the light-navigation-bar flag so the bar's buttons draw dark.
     */
    public static void applyNavigationBarColor(Activity activity, int navigationBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = activity.getWindow();
            window.setNavigationBarColor(navigationBarColor);

            if (!ColorUtil.isColorDark(navigationBarColor)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The current flags are read first and the new flag is OR-ed in, so flags
                    // already set, such as the light status bar flag from applyStatusBarColor,
                    // stay in place.
                    int flags = window.getDecorView().getSystemUiVisibility();
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    activity.getWindow().getDecorView().setSystemUiVisibility(flags);
                }
            }
        }
    }

    /**
     * Overwrites stored bar colors on older devices: below Oreo, both themes' navigation bar
     * colors are set to "#000000", and below Marshmallow, the primary theme's status bar color is
     * set to a fixed value. These are the levels at which the light navigation bar and light
     * status bar flags used in this class become available.
     */
    public static void applyLegacyBarColors(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            PrimaryThemePreferences.setNavigationBarColor(context, "#000000");
            SecondaryThemePreferences.setNavigationBarColor(context, "#000000");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PrimaryThemePreferences.setStatusBarColor(context, "#3578e5");
        }
    }

    /**
     * The view's own color is ignored: the result is GRAY when ThemeUtils' background color is
     * dark and WHITE otherwise. A CardView takes setCardBackgroundColor so its own card background
     * drawable, with corners and elevation, stays in place instead of being replaced by a plain
     * color.
     */
    public static void applyBackgroundColor(Context context, View view) {
        int color = ContextCompat.getColor(context,
                ColorUtil.isColorDark(ThemeUtils.getBackgroundColor(context)) ? R.color.GRAY : R.color.WHITE);
        if (view instanceof CardView)
            ((CardView)view).setCardBackgroundColor(color);
        else
            view.setBackgroundColor(color);
    }

    /**
     * getCompoundDrawablesRelative returns four slots (start, top, end, bottom), and empty slots
     * are null and skipped. SRC_IN keeps each drawable's shape and alpha while replacing its
     * pixels with the color.
     */
    private static void tintCompoundDrawables(TextView textView, @ColorInt int color) {
        for (Drawable drawable: textView.getCompoundDrawablesRelative()) {
            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void applyStatusBarColor(AppCompatActivity activity, int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This assigns the whole visibility mask instead of OR-ing, so it clears any other
                // flag, including the light-navigation-bar flag that applyNavigationBarColor adds;
                // when both run, the later call decides. A dark color gives 0, which means light
                // status icons.
                activity.getWindow().getDecorView().setSystemUiVisibility(ColorUtil.isColorDark(statusBarColor) ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * A resource id of zero means the default arrow icon. Nothing happens when no support action
     * bar is set, so this must run after setSupportActionBar, which applyToolbarColors performs.
     */
    public static void setupBackButton(AppCompatActivity activity, int resBackIcon, int iconColor) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            ThemeColors.setNavigationIcon(activity, resBackIcon == 0 ? R.drawable.ic_arrow_back_white_24dp : resBackIcon,  iconColor);
        }
    }

    /**
     * Writes to the custom title view, not the action bar title, which applyToolbarColors blanks.
     */
    public static void setToolbarTitle(AppCompatActivity activity, String title) {
        TextView toolbarTitle = activity.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);
    }

    public static void tintSwitch(SwitchCompat switchCompat, int color) {
        // 77 of 255 is about 30% opacity. For example, color 0xFF336699 gives a checked track of
        // 0x4D336699; 0x4d is also 77, so the unchecked black track has the same opacity.
        int alpha = 77;
        int secondaryColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));

        // ColorStateList returns the first row whose states match, and the empty row matches every
        // state, so the checked row must come first or it would never be used.
        int states[][] = {
                { android.R.attr.state_checked }, // checked
                {} // default
        };
        int colorsThumb[] = { color, 0xFFFFFFFF }; // 0xFFFFFFFF == thumb color
        int colorsTrack[] = { secondaryColor, 0x4d000000 }; // 0x4d000000 = track color
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(), new ColorStateList(states, colorsThumb));
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(), new ColorStateList(states, colorsTrack));

    }

    /**
     * Highlights the icon of the active app theme with themeColors entry 1 and dims the other two
     * with entry 6. Any value other than NIGHT or AUTO falls through to the day branch, and
     * getAppTheme may be read twice.
     */
    public static void applyActionIconTheme(BaseActivity activity) {
        // Change App theme icons
        if (ThemeColors.getAppTheme(activity) == ThemeColors.NIGHT) {
            // night theme is set
            ((ImageView)activity.findViewById(R.id.action_app_theme_day)).setColorFilter(Color.parseColor(activity.themeColors[6]));
            ((ImageView)activity.findViewById(R.id.action_app_theme_night)).setColorFilter(Color.parseColor(activity.themeColors[1]));
            ((ImageView)activity.findViewById(R.id.action_app_theme_auto)).setColorFilter(Color.parseColor(activity.themeColors[6]));
        } else if(ThemeColors.getAppTheme(activity) == ThemeColors.AUTO) {
            // auto theme is set
            ((ImageView)activity.findViewById(R.id.action_app_theme_day)).setColorFilter(Color.parseColor(activity.themeColors[6]));
            ((ImageView)activity.findViewById(R.id.action_app_theme_night)).setColorFilter(Color.parseColor(activity.themeColors[6]));
            ((ImageView)activity.findViewById(R.id.action_app_theme_auto)).setColorFilter(Color.parseColor(activity.themeColors[1]));
        } else {
            // day theme is set
            ((ImageView)activity.findViewById(R.id.action_app_theme_day)).setColorFilter(Color.parseColor(activity.themeColors[1]));
            ((ImageView)activity.findViewById(R.id.action_app_theme_night)).setColorFilter(Color.parseColor(activity.themeColors[6]));
            ((ImageView)activity.findViewById(R.id.action_app_theme_auto)).setColorFilter(Color.parseColor(activity.themeColors[6]));
        }
    }

    /**
     * Entry 7 fills the sheet card and entry 6 colors its header and button labels; each entry is
     * a color string parsed on every use.
     */
    public static void applyMainSheetColors(MainActivity activity) {
        ((CardView) activity.findViewById(R.id.cardSheet)).setCardBackgroundColor(Color.parseColor(activity.themeColors[7]));
        ((TextView) activity.findViewById(R.id.headerSheet)).setTextColor(Color.parseColor(activity.themeColors[6]));
        ((TextView) activity.findViewById(R.id.textSheetFAB)).setTextColor(Color.parseColor(activity.themeColors[6]));
        ((TextView) activity.findViewById(R.id.photoSheetFAB)).setTextColor(Color.parseColor(activity.themeColors[6]));
        ((TextView) activity.findViewById(R.id.checkinSheetFAB)).setTextColor(Color.parseColor(activity.themeColors[6]));

        // Pick 'selected' color from preferences
        String accentColor;
        // The two feed icons always take opposite colors. With the top feed preferred, the top
        // icon gets entry 1 and the recent icon gets entry 6; otherwise the two colors swap.
        if (UserPreferences.isTopFeedPreferred(activity)) {
            accentColor = activity.themeColors[1];
            applyRecentIconColor(activity, Color.parseColor(activity.themeColors[6]));
        } else {
            accentColor = activity.themeColors[6];
            applyRecentIconColor(activity, Color.parseColor(activity.themeColors[1]));
        }
        applyTopIconColor(activity, Color.parseColor(accentColor));

        int indicator;
        int cardColor;
        // The indicator and the two action cards follow the darkness of the sheet color (entry 7).
        // A dark sheet gives a faded white indicator and DARK_GRAY cards; a light sheet gives a
        // faded black indicator and MEDIUM_WHITE cards.
        if (ColorUtil.isColorDark(Color.parseColor(activity.themeColors[7]))) {
            indicator = ThemeUtils.fadeColor(ContextCompat.getColor(activity, R.color.WHITE));
            cardColor = R.color.DARK_GRAY;
        } else {
            indicator = ThemeUtils.fadeDarkColor(ContextCompat.getColor(activity, R.color.BLACK));
            cardColor = R.color.MEDIUM_WHITE;
        }
        ((CardView)activity.findViewById(R.id.indicatorSheet)).setCardBackgroundColor(indicator);
        ((CardView)activity.findViewById(R.id.actionSheetRecentCard)).setCardBackgroundColor(ContextCompat.getColor(activity, cardColor));
        ((CardView)activity.findViewById(R.id.actionSheetTopCard)).setCardBackgroundColor(ContextCompat.getColor(activity, cardColor));
    }

    /**
     * Colors both the label text and its compound icons so they stay matched; applyTopIconColor
     * does the same for the top feed action.
     */
    public static void applyRecentIconColor(MainActivity activity, @ColorInt int color) {
        ((TextView)activity.findViewById(R.id.actionSheetRecentIconText)).setTextColor(color);
        tintCompoundDrawables(((TextView)activity.findViewById(R.id.actionSheetRecentIconText)), color);
    }

    public static void applySheetCardColors(MainActivity activity, CardView cardView, TextView textView) {
        // Uses the same card and text entries (7 and 6) as applyMainSheetColors, applied to a
        // caller-supplied card.
        cardView.setCardBackgroundColor(Color.parseColor(activity.themeColors[7]));
        textView.setTextColor(Color.parseColor(activity.themeColors[6]));
    }

    public static void applyFabSheetColors(MainActivity activity, CardView cardView, TextView textView, TextView textViewHeader, CardView textFab, CardView checkinFab) {
        cardView.setCardBackgroundColor(Color.parseColor(activity.themeColors[7]));
        textView.setTextColor(Color.parseColor(activity.themeColors[6]));
        textViewHeader.setTextColor(Color.parseColor(activity.themeColors[6]));
        textFab.setCardBackgroundColor(Color.parseColor(activity.themeColors[1]));
        // The check-in card uses a fixed resource color that the theme does not change, while the
        // text card takes accent entry 1.
        checkinFab.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.FACEBOOK_BG));
    }

    // ===============================================
    //           Refresh Layout Theming
    // ===============================================

    public static void applyRefreshColor(MainActivity activity, SwipeRefreshLayout swipeRefreshLayout) {
        // Only one color is passed, so the refresh spinner shows that single color instead of
        // cycling through several.
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(activity.themeColors[1]));
    }

    /**
     * Does what applyRefreshColor does and also paints the card background and the icon text.
     */
    public static void applyRefreshCardColors(MainActivity activity, SwipeRefreshLayout swipeRefreshLayout, CardView cardView, TextView iconText) {
        cardView.setCardBackgroundColor(Color.parseColor(activity.themeColors[7]));
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(activity.themeColors[1]));
        iconText.setTextColor(Color.parseColor(activity.themeColors[6]));
    }

    /**
     * Extends applyRefreshCardColors by giving the message and button text the same entry 6.
     */
    public static void applyRefreshAndTextColors(MainActivity activity, SwipeRefreshLayout swipeRefreshLayout, CardView cardView, TextView iconText, TextView messageText, TextView buttonText) {
        cardView.setCardBackgroundColor(Color.parseColor(activity.themeColors[7]));
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(activity.themeColors[1]));
        iconText.setTextColor(Color.parseColor(activity.themeColors[6]));
        messageText.setTextColor(Color.parseColor(activity.themeColors[6]));
        buttonText.setTextColor(Color.parseColor(activity.themeColors[6]));
    }

    // ===============================================
    //              Stream Item Theming
    // ===============================================

    public static void applyItemColors(MainActivity activity, Post post, CardView cardView, TextView textContent, TextView textTimeOrFrom) {
        textContent.setTextColor(Color.parseColor(activity.themeColors[6]));
        int timeColor;
        // Visible posts get normal weight, the regular card entry 7 and a fixed LIGHT_GRAY time
        // label. Other posts get bold text, card entry 11 and accent entry 1 for the time label.
        // Both branches set the typeface and card color, so a reused view never keeps the previous
        // post's look.
        if (post.isVisible()) {
            textContent.setTypeface(null, Typeface.NORMAL);
            cardView.setCardBackgroundColor(Color.parseColor(activity.themeColors[7]));
            timeColor = ContextCompat.getColor(activity, R.color.LIGHT_GRAY);
        } else {
            textContent.setTypeface(null, Typeface.BOLD);
            cardView.setCardBackgroundColor(Color.parseColor(activity.themeColors[11]));
            timeColor = Color.parseColor(activity.themeColors[1]);
        }
        textTimeOrFrom.setTextColor(timeColor);

    }

    public static int getMessengerIconRes(Context context) {
        int icon;
        // A stored messaging client value of 4 picks the comment icon; every other value picks the
        // messenger icon.
        if (UserPreferences.getUserMessagingClient(context) != 4) {
            icon = R.drawable.ic_facebook_messenger_outline_white_24dp;
        } else {
            icon = R.drawable.ic_comment_text_outline_white_24dp;
        }

        return icon;
    }

    /**
     * Replaces the whole visibility mask with only the light-status-bar flag, clearing others such
     * as the light-navigation-bar flag; below Marshmallow it does nothing.
     */
    public static void setLightStatusBar(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setBackIconColor(AppCompatActivity activity, int iconColor) {
        // Always uses the default arrow icon, because 0 is passed as the resource.
        setupBackButton(activity, 0, iconColor);
    }

    public static void applyToolbarColors(AppCompatActivity activity, int toolbarColor, int textColor) {

        AppBarLayout appBarLayout = activity.findViewById(R.id.appbar);
        appBarLayout.setBackgroundColor(toolbarColor);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView toolbarTitle = activity.findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(textColor);

        // setSupportActionBar must run before the title is blanked, because getSupportActionBar
        // returns the action bar built from this toolbar. The empty title leaves the custom
        // toolbar_title view as the only visible title.
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setTitle("");

        // Picks the dark or light toolbar style from the darkness of the toolbar color, not of the
        // text color.
        if (ColorUtil.isColorDark(toolbarColor)) toolbar.getContext().setTheme(R.style.ToolbarDarkTheme);
        else toolbar.getContext().setTheme(R.style.ToolbarLightTheme);
    }

    public static void applyMenuColors(BaseActivity activity) {
        applyBackgroundColor(activity, (CardView) activity.findViewById(R.id.main_menu));
        LinearLayout layout = activity.findViewById(R.id.menu_actions_holder);
        // Only direct TextView children of the holder are recolored; texts nested deeper keep
        // their colors.
        for(int i = 0; i < layout.getChildCount(); i++){
            if(layout.getChildAt(i) instanceof TextView){
                ((TextView)layout.getChildAt(i)).setTextColor(Color.parseColor(activity.themeColors[6]));
            }
        }
        ((TextView)activity.findViewById(R.id.action_app_theme_text)).setTextColor(Color.parseColor(activity.themeColors[6]));
        ((ImageView)activity.findViewById(R.id.action_app_theme_icon)).setColorFilter(Color.parseColor(activity.themeColors[6]));
        // Runs last so the three theme icons get their highlight colors on top of the entry 6 just
        // applied.
        applyActionIconTheme(activity);
    }

    public static void applyFabColors(MainActivity activity) {
        FloatingActionMenu fabMenu = activity.findViewById(R.id.menuFAB);
        // Normal and pressed colors are both accent entry 1, so pressing shows no color change.
        fabMenu.setMenuButtonColorNormal(Color.parseColor(activity.themeColors[1]));
        fabMenu.setMenuButtonColorPressed(Color.parseColor(activity.themeColors[1]));

        FloatingActionButton fabText = activity.findViewById(R.id.textFAB);
        fabText.setColorNormal(Color.parseColor(activity.themeColors[1]));
        fabText.setColorPressed(Color.parseColor(activity.themeColors[1]));

        FloatingActionButton fabPhoto = activity.findViewById(R.id.photoFAB);
        fabPhoto.setColorNormal(Color.parseColor(activity.themeColors[1]));
        fabPhoto.setColorPressed(Color.parseColor(activity.themeColors[1]));

        FloatingActionButton fabCheckin = activity.findViewById(R.id.checkinFAB);
        fabCheckin.setColorNormal(Color.parseColor(activity.themeColors[1]));
        fabCheckin.setColorPressed(Color.parseColor(activity.themeColors[1]));
    }

    public static void applyTopIconColor(MainActivity activity, @ColorInt int color) {
        ((TextView)activity.findViewById(R.id.actionSheetTopIconText)).setTextColor(color);
        tintCompoundDrawables(((TextView)activity.findViewById(R.id.actionSheetTopIconText)), color);
    }

    public static void applyMenuCardColors(MainActivity activity, SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeColors(new int[]{Color.parseColor(activity.themeColors[1])});

        // The raised-cards setting selects between two layouts. Raised keeps each card's radius
        // and margins and restyles the section headers; flat removes radius and margins from every
        // card. Every listed id must exist in the current layout, because each lookup is cast and
        // used without a null check.
        boolean raised = AppUtils.isMenuCardsRaised(activity);

        int[] menuTextsHeaders = {R.id.menu_suggested_header_text,R.id.menu_bookmarks_header_text,R.id.menu_friends_header_text,R.id.menu_groups_header_text,R.id.menu_pages_header_text,R.id.menu_settings_header_text};

        for (int view : menuTextsHeaders) {
            // Raised headers are centered at 16sp. Their top padding is set to three times its
            // current value and the other sides to 0; for example, 8px becomes 24px, and a second
            // call on the same view gives 72px.
            if (raised) {
                ((TextView) activity.findViewById(view)).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                ((TextView) activity.findViewById(view)).setTextSize(16f);
                ((TextView) activity.findViewById(view)).setPadding(0, (((TextView) activity.findViewById(view)).getPaddingTop()*3), 0,0);
                ((TextView) activity.findViewById(view)).requestLayout();
            }
        }

        int[] menuTextsCards = {R.id.menu_videos_on_watch_card,R.id.menu_photos_card,R.id.menu_marketplace_card,R.id.menu_onthisday_card,R.id.menu_events_card,R.id.menu_saved_card,
                R.id.menu_bookmarks_0_card,R.id.menu_bookmarks_1_card,R.id.menu_bookmarks_2_card,R.id.menu_bookmarks_3_card,R.id.menu_bookmarks_4_card,R.id.menu_bookmarks_5_card
                ,R.id.menu_bookmarks_6_card,R.id.menu_bookmarks_7_card,R.id.menu_bookmarks_8_card,R.id.menu_bookmarks_9_card,R.id.menu_bookmarks_all_card,R.id.menu_messenger_card
                ,R.id.menu_chatheads_card,R.id.menu_active_friends_card,R.id.menu_friends_card,R.id.menu_groups_all_card,R.id.menu_groups_new_card,R.id.menu_pages_all_card
                ,R.id.menu_pages_new_card,R.id.menu_language_card,R.id.menu_privacy_card,R.id.menu_settings_card,R.id.menu_logout_card};

        for (int view : menuTextsCards) {
            ((CardView) activity.findViewById(view)).setCardBackgroundColor(Color.parseColor(activity.themeColors[7]));
            if (!raised) {
                ((CardView) activity.findViewById(view)).setRadius(0f);
                // The constructor is chosen by the static type ViewGroup.LayoutParams, so only
                // width and height carry over; weight, gravity and margins start fresh before the
                // margins are zeroed. Each card's parent must be a LinearLayout for these params
                // to fit.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(activity.findViewById(view).getLayoutParams());
                layoutParams.setMargins(0,0,0,0);
                (activity.findViewById(view)).setLayoutParams(layoutParams);
            }
        }

        int[] menuTexts = {R.id.menu_suggested_header_text,R.id.menu_videos_on_watch_text,R.id.menu_photos_text,R.id.menu_marketplace_text,R.id.menu_onthisday_text,R.id.menu_events_text,R.id.menu_saved_text,
                R.id.menu_friends_header_text,R.id.menu_messenger_text,R.id.menu_chatheads_text,R.id.menu_active_friends_text,R.id.menu_bookmarks_header_text,
                R.id.menu_bookmarks_0_text,R.id.menu_bookmarks_1_text
                ,R.id.menu_bookmarks_2_text,R.id.menu_bookmarks_3_text,R.id.menu_bookmarks_4_text,R.id.menu_bookmarks_5_text,R.id.menu_bookmarks_6_text,R.id.menu_bookmarks_7_text,R.id.menu_bookmarks_8_text
                ,R.id.menu_bookmarks_9_text,R.id.menu_bookmarks_all_text,R.id.menu_friends_text,R.id.menu_groups_header_text,R.id.menu_groups_all_text,R.id.menu_groups_new_text,R.id.menu_pages_header_text
                ,R.id.menu_pages_all_text,R.id.menu_pages_new_text,R.id.menu_settings_header_text,R.id.menu_language_text,R.id.menu_privacy_text,R.id.menu_settings_text,R.id.menu_logout_text};

        // Every label and header in both modes takes text entry 6.
        for (int view : menuTexts) {
            ((TextView) activity.findViewById(view)).setTextColor(Color.parseColor(activity.themeColors[6]));
        }

    }

    public static void applyToolbarLayout(AppCompatActivity activity) {
        // In MainActivity the title and a logo sit inside toolbar_main_frame, so the title and
        // logo FrameLayout params and the frame's Toolbar params are all moved; the casts depend
        // on that structure. A centered title is normal weight at 18sp; otherwise it is bold at
        // 22sp and aligned to the start.
        if (activity instanceof MainActivity) {
            if (AppUtils.isToolbarTitleCentered(activity)) {
                ((TextView) activity.findViewById(R.id.toolbar_title)).setTypeface(null, Typeface.NORMAL);
                ((TextView) activity.findViewById(R.id.toolbar_title)).setTextSize(18f);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) (activity.findViewById(R.id.toolbar_title)).getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
                activity.findViewById(R.id.toolbar_title).setLayoutParams(layoutParams);

                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) (activity.findViewById(R.id.toolbar_logo)).getLayoutParams();
                layoutParams1.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
                activity.findViewById(R.id.toolbar_logo).setLayoutParams(layoutParams1);

                Toolbar.LayoutParams layoutParams2 = (Toolbar.LayoutParams) (activity.findViewById(R.id.toolbar_main_frame)).getLayoutParams();
                layoutParams2.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
                activity.findViewById(R.id.toolbar_main_frame).setLayoutParams(layoutParams2);
            } else {
                ((TextView) activity.findViewById(R.id.toolbar_title)).setTypeface(null, Typeface.BOLD);
                ((TextView) activity.findViewById(R.id.toolbar_title)).setTextSize(22f);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) (activity.findViewById(R.id.toolbar_title)).getLayoutParams();
                layoutParams.gravity = Gravity.START|Gravity.CENTER_VERTICAL;
                activity.findViewById(R.id.toolbar_title).setLayoutParams(layoutParams);

                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) (activity.findViewById(R.id.toolbar_logo)).getLayoutParams();
                layoutParams1.gravity = Gravity.START|Gravity.CENTER_VERTICAL;
                activity.findViewById(R.id.toolbar_logo).setLayoutParams(layoutParams1);

                Toolbar.LayoutParams layoutParams2 = (Toolbar.LayoutParams) (activity.findViewById(R.id.toolbar_main_frame)).getLayoutParams();
                layoutParams2.gravity = Gravity.START|Gravity.CENTER_VERTICAL;
                activity.findViewById(R.id.toolbar_main_frame).setLayoutParams(layoutParams2);
            }
        } else {
            // In other activities the title sits directly in the Toolbar. Its Toolbar params
            // position the view, and setGravity aligns the text inside the view's own bounds.
            if (AppUtils.isToolbarTitleCentered(activity)) {
                ((TextView) activity.findViewById(R.id.toolbar_title)).setTypeface(null, Typeface.NORMAL);
                ((TextView) activity.findViewById(R.id.toolbar_title)).setGravity(Gravity.CENTER);
                ((TextView) activity.findViewById(R.id.toolbar_title)).setTextSize(18f);

                Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) (activity.findViewById(R.id.toolbar_title)).getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
                activity.findViewById(R.id.toolbar_title).setLayoutParams(layoutParams);
            } else {
                ((TextView) activity.findViewById(R.id.toolbar_title)).setTypeface(null, Typeface.BOLD);
                ((TextView) activity.findViewById(R.id.toolbar_title)).setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                ((TextView) activity.findViewById(R.id.toolbar_title)).setTextSize(22f);

                Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) (activity.findViewById(R.id.toolbar_title)).getLayoutParams();
                layoutParams.gravity = Gravity.START|Gravity.CENTER_VERTICAL;
                activity.findViewById(R.id.toolbar_title).setLayoutParams(layoutParams);
            }
        }

    }

    public static void applyContentBackground(AppCompatActivity activity, int bgColor) {
        // Child 0 of android.R.id.content is the root view set by setContentView, so this must run
        // after the content view exists.
        View contentView = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.setBackgroundColor(bgColor);
    }

    public static void applySearchColors(MainActivity activity) {
        // The search text field is found inside the SearchView by its id R.id.search_src_text, and
        // its hint is a faded version of text entry 6.
        ViewGroup searchView = (SearchView) activity.findViewById(R.id.search_view);
        CardView cardView = (CardView) activity.findViewById(R.id.search_card);
        ((ImageView)cardView.findViewById(R.id.search_close_btn)).setColorFilter(ContextCompat.getColor(activity, R.color.LIGHT_GRAY));
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(ThemeUtils.fadeColor(Color.parseColor(activity.themeColors[6])));
        searchEditText.setTextColor(Color.parseColor(activity.themeColors[6]));
        // The card background comes from applyBackgroundColor, which follows the app background's
        // darkness rather than themeColors; the close button keeps a fixed LIGHT_GRAY.
        applyBackgroundColor(activity, cardView);

        ((TextView) activity.findViewById(R.id.search_title0)).setTextColor(Color.parseColor(activity.themeColors[6]));
        ((TextView) activity.findViewById(R.id.search_title1)).setTextColor(Color.parseColor(activity.themeColors[6]));
        ((TextView) activity.findViewById(R.id.search_title2)).setTextColor(Color.parseColor(activity.themeColors[6]));
        ((TextView) activity.findViewById(R.id.search_title3)).setTextColor(Color.parseColor(activity.themeColors[6]));
        ((TextView) activity.findViewById(R.id.search_title4)).setTextColor(Color.parseColor(activity.themeColors[6]));
        ((TextView) activity.findViewById(R.id.search_more_title)).setTextColor(Color.parseColor(activity.themeColors[6]));
    }

    public static void addSwipeBackListener(AppCompatActivity activity) {
        // Registers a listener on the activity's swipe-back page, and each call adds another one.
        // onScroll and onEdgeTouch are left empty.
        SwipeBackHelper.getCurrentPage(activity).addListener(new SwipeListener() {
            @Override
            public void onScroll(float percent, int px) {

            }

            @Override
            public void onEdgeTouch() {

            }

            @Override
            public void onScrollToClose() {

                // When the swipe gesture finishes closing the page, the status bar is made
                // transparent on Lollipop and later; the same flag as in applyStatusBarColor is
                // needed for the color to take effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(ContextCompat.getColor(activity, R.color.TRANSPARENT));
                }
            }
        });
    }
}
