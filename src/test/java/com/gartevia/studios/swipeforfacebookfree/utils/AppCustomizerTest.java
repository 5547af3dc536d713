/*
 * Checks AppCustomizer's theming by building real screens under Robolectric and comparing resolved
 * theme attributes and view colours with what AppCustomizer and the colour resources give.
 * Settings are written through UserPrefs before each screen is built, so the screen reads them
 * during setup. The night-theme tests move the default time zone with clockAt so the local clock
 * reads a chosen time, and restoreZone puts the zone back after each test.
 */
package com.gartevia.studios.swipeforfacebookfree.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.main.MainActivity;
import com.gartevia.studios.swipeforfacebookfree.main.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Themes, looks and the night theme hours, through the screens that AppCustomizer sets up. */
@RunWith(RobolectricTestRunner.class)
public class AppCustomizerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved when the test instance is made, before any test moves it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local clock read hour:minute now, by moving the default time zone. */
    static void clockAt(int hour, int minute) {
        long day = 24 * 3600000L;
        // Java's % keeps the sign of the left side, so this gives the shift within one day in
        // either direction, and the two checks fold it into −12 h to +12 h. For 23:30 at 10:00
        // UTC: (84600000 − 36000000) % 86400000 = 48600000, which is over half a day and becomes
        // −37800000, −10.5 h, and 10:00 − 10:30 reads 23:30.
        long offset = ((hour * 60L + minute) * 60000L - System.currentTimeMillis() % day) % day;
        if (offset >= day / 2) offset -= day;
        if (offset < -day / 2) offset += day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
    }

    /**
     * Returns the attribute's raw data as resolved through the screen's theme, which is the colour
     * value for a colour attribute.
     */
    private static int attr(android.app.Activity a, int attr) {
        TypedValue v = new TypedValue();
        a.getTheme().resolveAttribute(attr, v, true);
        return v.data;
    }

    @Test
    public void eachThemeAppliesItsStyleLayoutAndColours() {
        // Each of themes 0 to 10 gets a newly built screen, so every reading comes from a screen
        // set up under that theme.
        for (int theme = 0; theme <= 10; theme++) {
            UserPrefs.saveAppTheme(app, theme);
            SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals("theme " + theme, AppCustomizer.getColorPrimary(s), attr(s, R.attr.colorPrimary));
            assertEquals("theme " + theme, AppCustomizer.getColorBg(s),
                    ((ColorDrawable) s.getWindow().getDecorView().getBackground()).getColor());
            // The first card in cards_holder is gray light in theme 1, black in theme 2 and white
            // otherwise.
            int card = ((CardView) ((ViewGroup) s.findViewById(R.id.cards_holder)).getChildAt(0)).getCardBackgroundColor().getDefaultColor();
            int expected = theme == 1 ? R.color.colorGrayLight : theme == 2 ? R.color.colorBlack : R.color.colorWhite;
            assertEquals("theme " + theme, ContextCompat.getColor(s, expected), card);
        }
    }

    @Test
    public void eachLookSetsItsLayoutAndTabColours() {
        // The theme is fixed at 1, so only the look changes across the loop.
        UserPrefs.saveAppTheme(app, 1);
        for (int look = 0; look <= 3; look++) {
            UserPrefs.saveLookFeel(app, look);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View tabs = main.findViewById(R.id.tabs_holder);
            // Looks 0 and 1 keep the tabs directly inside the app bar; looks 2 and 3 don't.
            assertEquals("look " + look, look < 2, tabs.getParent() == main.findViewById(R.id.appbar));
            Integer background = tabs.getBackground() instanceof ColorDrawable ? ((ColorDrawable) tabs.getBackground()).getColor() : null;
            // Look 0 has no plain colour background, looks 1 and 2 are white, and look 3 uses the
            // primary colour.
            Integer[] backgrounds = {null, 0xFFFFFFFF, 0xFFFFFFFF, ContextCompat.getColor(app, R.color.colorPrimary)};
            assertEquals("look " + look, backgrounds[look], background);
            // Checked right after building the screen for that look: white for looks 0 and 3, and
            // the primary colour for 1 and 2.
            int selected = look == 0 || look == 3 ? ContextCompat.getColor(app, R.color.colorWhite) : AppCustomizer.getColorPrimary(app);
            assertEquals("look " + look, selected, AppCustomizer.getColorTabSelected());
        }
    }

    @Test
    public void nightThemeTakesOverDuringItsHours() {
        UserPrefs.saveIsNightThemeEnabled(app, true);
        UserPrefs.saveNightTheme(app, 2);
        UserPrefs.saveNightThemeHoursStart(app, "2200");
        UserPrefs.saveNightThemeHoursEnd(app, "0600");

        // 23:30 falls inside 22:00 to 06:00, so night theme 2 gives a black primary colour; at
        // noon the primary is the normal one.
        clockAt(23, 30);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(ContextCompat.getColor(app, R.color.colorBlack), attr(s, R.attr.colorPrimary));

        clockAt(12, 0);
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), attr(s, R.attr.colorPrimary));
    }

    @Test
    public void nightStartsAtItsFirstMinuteAndEndsBeforeItsLast() {
        UserPrefs.saveIsNightThemeEnabled(app, true);
        // The start minute counts as night and the end minute doesn't, on both wrapping and
        // same-day ranges; equal start and end give no night at all.
        String[][] cases = {
                // start, end, now, night?
                {"2200", "0600", "2200", "true"}, {"2200", "0600", "0559", "true"}, {"2200", "0600", "0600", "false"},
                {"2200", "0600", "2159", "false"}, {"0800", "2000", "0800", "true"}, {"0800", "2000", "2000", "false"},
                {"0800", "0800", "0800", "false"},
        };
        for (String[] c : cases) {
            UserPrefs.saveNightThemeHoursStart(app, c[0]);
            UserPrefs.saveNightThemeHoursEnd(app, c[1]);
            clockAt(Integer.parseInt(c[2].substring(0, 2)), Integer.parseInt(c[2].substring(2)));
            assertEquals(c[0] + "-" + c[1] + " at " + c[2], Boolean.parseBoolean(c[3]), Helpers.isNight(app));
        }
        // With the switch off, isNight is false whatever the hours and the clock.
        UserPrefs.saveIsNightThemeEnabled(app, false);
        assertFalse(Helpers.isNight(app));
    }
}
