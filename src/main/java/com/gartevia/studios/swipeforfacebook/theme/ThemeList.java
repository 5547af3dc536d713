/*
 * Lists the program's eleven themes as index, display name and colour resource, in a fresh list on
 * every call, so callers may reorder or filter it. The index, not the list position, is the value
 * to store; the two match here only because the themes are added in index order.
 */
package com.gartevia.studios.swipeforfacebook.theme;

import com.gartevia.studios.swipeforfacebookfree.R;

import java.util.ArrayList;

/**
 * The app themes offered in the intro's theme dialog: the program's themes, in the order of its
 * settings (the index is what UserPrefs.saveAppTheme stores). Themes from index 3 on are Pro.
 */
public class ThemeList {

    /**
     * An immutable entry: all fields are final and set only by the package-private constructor.
     */
    public static class Theme {
        public final int index;
        public final String name;
        public final int colorRes;

        Theme(int index, String name, int colorRes) {
            this.index = index;
            this.name = name;
            this.colorRes = colorRes;
        }

        /**
         * Decided by the index alone: e.g. 2 is free and 3 is Pro. The "(Pro)" suffix in the names
         * is display text and is not checked.
         */
        public boolean isPro() {
            return index > 2;
        }
    }

    public static ArrayList<Theme> getThemes() {
        ArrayList<Theme> themes = new ArrayList<>();
        themes.add(new Theme(0, "Facebook Blue", R.color.colorPrimary));
        themes.add(new Theme(1, "Material Dark", R.color.colorGrayDark));
        themes.add(new Theme(2, "AMOLED Black", R.color.colorBlack));
        themes.add(new Theme(3, "YouTube Red (Pro)", R.color.youtubeRedPrimary));
        themes.add(new Theme(4, "Whatsapp Green (Pro)", R.color.whatsappGreenPrimary));
        themes.add(new Theme(5, "LINE Lime Green (Pro)", R.color.lineLimePrimary));
        themes.add(new Theme(6, "Keep Yellow (Pro)", R.color.keepYellowPrimary));
        themes.add(new Theme(7, "Twitter Cyan (Pro)", R.color.twitterCyanPrimary));
        themes.add(new Theme(8, "Viber Purple (Pro)", R.color.viberPurplePrimary));
        themes.add(new Theme(9, "Reddit Slate (Pro)", R.color.redditSlatePrimary));
        themes.add(new Theme(10, "Ribbon Pink (Pro)", R.color.pinkRibbonPrimary));
        return themes;
    }
}
