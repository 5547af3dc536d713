/*
 * Exercises the PIN and fingerprint lock across SettingsActivity, PasswordActivity,
 * PasswordActivityKitKat and the screens that ask for the lock. All state is shared through
 * UserPrefs: lockWithPin turns the lock on and stores a PIN, enter presses keypad buttons, and
 * tests read the PIN and the lock and password-required flags back. startedPassword consumes the
 * next started intent, so each call checks exactly one start. Fingerprint tests call
 * fingerprintSensor first, which declares the hardware feature and sets the enrolled finger count
 * before any activity is built.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The PIN and fingerprint lock (jobs 42-47 of the notes): set from Settings, asked on resume. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * UserPrefs is read and written through the application context, so values saved here are seen
     * by every activity the test builds.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void lockWithPin(String pin) {
        UserPrefs.saveIsSecurityLockEnabled(app, true);
        UserPrefs.saveSecurityPIN(app, pin);
    }

    /**
     * Clicks one keypad button per PIN character, looking each id up by the resource name "key"
     * followed by that character.
     */
    static void enter(Activity a, String pin) {
        for (char c : pin.toCharArray())
            a.findViewById(a.getResources().getIdentifier("key" + c, "id", a.getPackageName())).performClick();
        // Idles 250 ms so that any delayed PIN check posted after the last key has run before the
        // test asserts.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
    }

    static String message(Activity a) {
        return ((TextView) a.findViewById(R.id.message)).getText().toString();
    }

    static boolean startedPassword(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns false when nothing was started. The intent is taken off the queue either way, so
        // a later call sees the next start.
        return i != null && PasswordActivity.class.getName().equals(i.getComponent().getClassName());
    }

    @Test
    public void settingsSetsAPinEnteredTwice() {
        SettingsActivity s = SettingsActivityTest.open();
        SettingsActivityTest.tap(s, R.id.security_lock);
        Intent i = shadowOf(s).getNextStartedActivity();
        // The "from" extra set to "settings" puts PasswordActivity into PIN-setting mode rather
        // than unlocking.
        assertEquals("settings", i.getStringExtra("from"));

        PasswordActivity p = Robolectric.buildActivity(PasswordActivity.class, i).setup().get();
        assertEquals(p.getString(R.string.password_set_pin), message(p));
        enter(p, "1234");
        assertEquals(p.getString(R.string.password_set_pin_confirm), message(p));
        // A confirmation that differs from the first entry shows an error toast and a retry
        // message. The two entries of 2580 that follow then match.
        enter(p, "9999");
        assertEquals(p.getString(R.string.password_set_error), ShadowToast.getTextOfLatestToast());
        assertEquals(p.getString(R.string.password_set_retry), message(p));
        enter(p, "2580");
        enter(p, "2580");
        // The PIN is stored at this point, but the lock stays off until the positive button of the
        // non-cancelable confirmation dialog is pressed.
        assertEquals("2580", UserPrefs.getSecurityPIN(app));
        assertFalse(UserPrefs.getIsSecurityLockEnabled(app));

        Dialog done = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(done).isCancelable());
        ((android.support.v7.app.AlertDialog) done).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(UserPrefs.getIsSecurityLockEnabled(app));
        assertTrue(p.isFinishing());
    }

    @Test
    public void turningTheLockOffClearsPinAndFingerprint() {
        lockWithPin("1234");
        UserPrefs.saveIsFingerprintLockEnabled(app, true);
        SettingsActivity s = SettingsActivityTest.open();
        SettingsActivityTest.tap(s, R.id.security_lock);
        assertFalse(UserPrefs.getIsSecurityLockEnabled(app));
        // Turning the lock off from Settings is expected to clear the PIN to null and to switch
        // the fingerprint lock off as well.
        assertNull(UserPrefs.getSecurityPIN(app));
        assertFalse(UserPrefs.getIsFingerprintLockEnabled(app));
    }

    @Test
    public void mainScreenAsksForThePinWhichUnlocksIt() {
        lockWithPin("1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(startedPassword(main));

        // Built without an intent, so there is no "from" extra and the screen runs in unlock mode.
        PasswordActivity p = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertEquals(p.getString(R.string.password_enter_pin), message(p));
        enter(p, "0000");
        assertEquals(p.getString(R.string.password_incorrect), message(p));
        // Back on the lock screen does not finish it. It starts a home-category intent instead.
        p.onBackPressed();
        assertFalse(p.isFinishing());
        assertTrue(shadowOf(p).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // The correct PIN finishes the screen and clears both the password-required flag and the
        // override flag.
        enter(p, "1234");
        assertTrue(p.isFinishing());
        assertFalse(UserPrefs.getIsPasswordRequired(app));
        assertFalse(UserPrefs.getOverridePasswordRequired(app));
    }

    @Test
    public void kitKatLockScreenUnlocksWithThePin() {
        lockWithPin("1234");
        PasswordActivityKitKat p = Robolectric.buildActivity(PasswordActivityKitKat.class).setup().get();
        enter(p, "4321");
        assertEquals(p.getString(R.string.password_incorrect), message(p));
        p.onBackPressed();
        assertFalse(p.isFinishing());
        enter(p, "1234");
        assertTrue(p.isFinishing());
    }

    @Test
    public void photoScreenAsksForThePin() {
        lockWithPin("1234");
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class,
                new Intent().putExtra("imageUrl", "https://scontent.example/p.jpg")).setup().get();
        assertTrue(startedPassword(photo));
    }

    @Test
    public void lockIsAskedAfterLeavingTheAppFromSettingsButNotAfterBack() {
        lockWithPin("1234");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(startedPassword(main.get()));
        // The PIN is entered in a separately built PasswordActivity while the main screen is
        // paused. Resuming afterwards must not ask for the lock again.
        main.pause();
        enter(Robolectric.buildActivity(PasswordActivity.class).setup().get(), "1234");
        main.resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // Settings and Back: no lock.
        main.get().findViewById(R.id.action_settings).performClick();
        Intent toSettings = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup();
        settings.get().onBackPressed();
        settings.pause().stop().destroy();
        main.restart().resume();
        // Going to Settings and returning with Back counts as staying in the app, so no lock
        // screen is started.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // Settings, then out of the app and back: the lock is asked again.
        main.get().findViewById(R.id.action_settings).performClick();
        toSettings = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup();
        // Stopping and restarting Settings stands for leaving the app from Settings. After that,
        // the main screen asks for the PIN again when it resumes.
        settings.pause().stop().restart().resume();
        settings.get().onBackPressed();
        settings.pause().stop().destroy();
        main.restart().resume();
        assertTrue(startedPassword(main.get()));
    }

    private ShadowFingerprintManager fingerprintSensor(int enrolled) {
        // The feature flag and the shadow's hardware state are set before any Settings screen
        // opens, so the fingerprint row can be shown.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // enrolled is the number of registered fingerprints. With 0, the permission result below
        // turns the option back off.
        sensor.setDefaultFingerprints(enrolled);
        return sensor;
    }

    @Test
    public void fingerprintLockNeedsAPinAndAnEnrolledFinger() {
        fingerprintSensor(0);
        SettingsActivity s = SettingsActivityTest.open();
        assertEquals(View.VISIBLE, s.findViewById(R.id.fingerprint_lock).getVisibility());
        // Without a PIN, the fingerprint switch refuses with a toast and stays off.
        SettingsActivityTest.tap(s, R.id.fingerprint_lock);
        assertEquals(s.getString(R.string.error_fingerprint_no_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(UserPrefs.getIsFingerprintLockEnabled(app));

        lockWithPin("1234");
        SettingsActivityTest.tap(s, R.id.fingerprint_lock);
        // With a PIN set, the switch turns on and requests USE_FINGERPRINT. The granted result at
        // the next step then turns it off again, because no finger is enrolled.
        assertTrue(UserPrefs.getIsFingerprintLockEnabled(app));
        assertEquals(Manifest.permission.USE_FINGERPRINT, shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        s.onRequestPermissionsResult(0, new String[] {Manifest.permission.USE_FINGERPRINT}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(UserPrefs.getIsFingerprintLockEnabled(app));   // no finger enrolled
    }

    @Test
    public void fingerprintDoesNotEndAPinResetFromSettings() {
        ShadowFingerprintManager sensor = fingerprintSensor(1);
        lockWithPin("1234");
        UserPrefs.saveIsFingerprintLockEnabled(app, true);
        PasswordActivity p = Robolectric.buildActivity(PasswordActivity.class,
                new Intent(app, PasswordActivity.class).putExtra("from", "settings")).setup().get();
        // authenticationSucceeds throws when no authentication is pending. The throw shows that a
        // screen in Settings mode never starts listening for a fingerprint.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);   // no reading is asked for
        enter(p, "2580");
        enter(p, "2580");
        assertEquals("2580", UserPrefs.getSecurityPIN(app));
    }

    @Test
    public void fingerprintUnlocks() {
        ShadowFingerprintManager sensor = fingerprintSensor(1);
        lockWithPin("1234");
        UserPrefs.saveIsFingerprintLockEnabled(app, true);
        PasswordActivity p = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertEquals(p.getString(R.string.password_fingerprint), message(p));

        // A failed reading shows the unrecognized message, and the prompt returns within 1500 ms.
        sensor.authenticationFails();
        assertEquals(p.getString(R.string.password_fingerprint_unrecognized), message(p));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(p.getString(R.string.password_fingerprint), message(p));

        // A match shows the recognized message, and the screen finishes within the following 300
        // ms idle.
        sensor.authenticationSucceeds();
        assertEquals(p.getString(R.string.password_fingerprint_recognized), message(p));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(p.isFinishing());
        assertFalse(UserPrefs.getIsPasswordRequired(app));
    }
}
