/*
 * Runs one settings session: with a session cookie set, three rows are tapped and their settings
 * checked in the pro and free UserPrefs along with an hourly alarm; then log out is confirmed and
 * the token, a preference, the alarm and the activity are checked again.
 */
package com.gartevia.studios.swipeforfacebookpro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;

import com.facebook.AccessToken;
import com.gartevia.studios.swipeforfacebookpro.R;
import com.gartevia.studios.swipeforfacebookpro.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Version P's settings screen, started by explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rowsSaveTheirSettingAndLogOutEndsTheSession() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Gives the AccessToken stub a session, so the null token after log out shows it ended.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(context, SettingsActivity.class)).setup().get();

        assertTrue(settings.findViewById(R.id.load_all_tabs).isShown());
        assertFalse(settings.findViewById(R.id.peek).isShown()); // the program's row, unbound here
        assertTrue(settings.findViewById(R.id.block_images).isShown());
        settings.findViewById(R.id.enable_messages).performClick();
        settings.findViewById(R.id.block_images).performClick();
        settings.findViewById(R.id.block_sponsored_content).performClick();
        assertTrue(UserPrefs.getIsSponsoredContentBlocked(context));
        assertTrue(com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs.getIsMessagesEnabled(context)); // what the program's service reads
        assertTrue(UserPrefs.getIsImageBlockEnabled(context));
        // 3600000 ms is 60 × 60 × 1000, one hour between alarms.
        assertEquals(3600000, alarms.peekNextScheduledAlarm().getIntervalMs());

        settings.findViewById(R.id.log_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(AccessToken.getCurrentAccessToken());
        // Log out also resets image blocking and cancels the alarm.
        assertFalse(UserPrefs.getIsImageBlockEnabled(context));
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(settings.isFinishing());
    }
}
