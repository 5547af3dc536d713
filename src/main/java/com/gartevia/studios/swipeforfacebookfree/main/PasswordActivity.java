/*
 * Locks the app behind a four-digit PIN with an optional fingerprint unlock, and lets the user set
 * a new PIN when started with the extra "from" equal to "settings". onCreate picks the mode, sets
 * up the keypad and writes the prompt, and onResume and onPause start and stop the fingerprint
 * helper, whose callbacks below report results. Key taps go through onClick to inputPassword or
 * backspacePassword, which share the input string and the four dot views, and the fourth digit
 * schedules a check 200 ms later. Unlocking by PIN or fingerprint clears two password-required
 * flags in UserPrefs and finishes, while setting a PIN takes two matching entries.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

public class PasswordActivity extends AppCompatActivity implements View.OnClickListener,
        FingerPrintAuthCallback {

    /**
     * Digits typed so far. inputPassword appends to it and backspacePassword trims it, and it is
     * emptied after each four-digit check or when it grows past four.
     */
    private String input = "";
    private ImageView fingerprintIcon;
    private TextView message, key0, key1, key2, key3, key4, key5, key6, key7, key8, key9;
    /**
     * Dot n is visible exactly when input has at least n characters, and the keypad handlers keep
     * the two in step.
     */
    private ImageView input1, input2, input3, input4, backspace;
    /**
     * True in set-PIN mode. It changes the prompt, keeps fingerprint auth from starting, makes
     * back finish instead of going home, and sends the four-digit check to the confirm flow.
     */
    private Boolean resetPassword = false;
    /**
     * First entry of a new PIN while waiting for the confirming entry; null means the next four
     * digits count as a first entry.
     */
    private String passwordConfirmed = null;

    // Fingerprint authentication tool
    private FingerPrintAuthHelper mFingerPrintAuthHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so whatever theme and layout settings it applies are in
        // place before the layout's views are created.
        AppCustomizer.setSplashPasswordThemeAndLayout(this);

        // Initialize the fingerprint authentication tool
        mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);

        setContentView(R.layout.activity_password);
        // Must follow setContentView, since it looks up that layout's views, and must come before
        // the setText calls below, which use the message field it fills.
        setUpNumbersAndInput();

        String from = getIntent().getStringExtra("from");
        if ("settings".equals(from)) {

            // The lock is switched off at once and switched back on only from the success dialog's
            // OK button, so leaving before a PIN is confirmed leaves it off.
            UserPrefs.saveIsSecurityLockEnabled(this, false);
            message.setText(getResources().getString(R.string.password_set_pin));
            resetPassword = true;

        } else {

            // The fingerprint prompt and icon appear only on API 23 or later with the fingerprint
            // preference on; otherwise only the PIN prompt is shown.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && UserPrefs.getIsFingerprintLockEnabled(this)) {

                message.setText(getResources().getString(R.string.password_fingerprint));
                fingerprintIcon.setVisibility(View.VISIBLE);
                fingerprintIcon.setImageResource(R.drawable.ic_fp_40px);

            } else {

                message.setText(getResources().getString(R.string.password_enter_pin));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start fingerprint authentication, except while a new PIN is being set
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && UserPrefs.getIsFingerprintLockEnabled(this) && !resetPassword) {

            // Started on every resume and paired with stopAuth in onPause, so the sensor listens
            // only while this screen is in front.
            mFingerPrintAuthHelper.startAuth();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop fingerprint authentication
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && UserPrefs.getIsFingerprintLockEnabled(this)) {

            // Called whenever the preference is on, even in set-PIN mode where startAuth was
            // skipped. Any exception is printed and ignored so onPause still completes.
            try {
                mFingerPrintAuthHelper.stopAuth();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In set-PIN mode back closes the screen with a slide. The success dialog's OK button also
        // comes through here to close it.
        if (resetPassword) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        else {
            // In lock mode back does not finish this activity; it opens the home screen, so back
            // never dismisses the lock.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Binds the message text, the fingerprint icon, the ten digit keys, the four dots and
     * backspace, with the keys and backspace all routed to onClick.
     */
    private void setUpNumbersAndInput() {
        message = (TextView) findViewById(R.id.message);
        fingerprintIcon = (ImageView) findViewById(R.id.fingerprint_icon);
        key1 = (TextView) findViewById(R.id.key1);
        key1.setOnClickListener(this);
        key2 = (TextView) findViewById(R.id.key2);
        key2.setOnClickListener(this);
        key3 = (TextView) findViewById(R.id.key3);
        key3.setOnClickListener(this);
        key4 = (TextView) findViewById(R.id.key4);
        key4.setOnClickListener(this);
        key5 = (TextView) findViewById(R.id.key5);
        key5.setOnClickListener(this);
        key6 = (TextView) findViewById(R.id.key6);
        key6.setOnClickListener(this);
        key7 = (TextView) findViewById(R.id.key7);
        key7.setOnClickListener(this);
        key8 = (TextView) findViewById(R.id.key8);
        key8.setOnClickListener(this);
        key9 = (TextView) findViewById(R.id.key9);
        key9.setOnClickListener(this);
        key0 = (TextView) findViewById(R.id.key0);
        key0.setOnClickListener(this);

        input1 = (ImageView) findViewById(R.id.input1);
        input2 = (ImageView) findViewById(R.id.input2);
        input3 = (ImageView) findViewById(R.id.input3);
        input4 = (ImageView) findViewById(R.id.input4);

        backspace = (ImageView) findViewById(R.id.backspace);
        backspace.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each key id maps to its digit string and backspace removes one digit; ids not listed do
        // nothing.
        switch (v.getId()) {
            case R.id.key1:
                inputPassword("1");
                break;
            case R.id.key2:
                inputPassword("2");
                break;
            case R.id.key3:
                inputPassword("3");
                break;
            case R.id.key4:
                inputPassword("4");
                break;
            case R.id.key5:
                inputPassword("5");
                break;
            case R.id.key6:
                inputPassword("6");
                break;
            case R.id.key7:
                inputPassword("7");
                break;
            case R.id.key8:
                inputPassword("8");
                break;
            case R.id.key9:
                inputPassword("9");
                break;
            case R.id.key0:
                inputPassword("0");
                break;
            case R.id.backspace:
                backspacePassword();
                break;
        }
    }

    private void backspacePassword() {
        // The case is the current length, so the dot hidden is the one for the last digit. For
        // example, with "123" dot 3 is hidden and input becomes "12", while empty input is left as
        // is.
        switch (input.length()) {
            case 0:
                break;
            case 1:
                input1.setVisibility(View.GONE);
                input = input.substring(0, input.length() - 1);
                break;
            case 2:
                input2.setVisibility(View.GONE);
                input = input.substring(0, input.length() - 1);
                break;
            case 3:
                input3.setVisibility(View.GONE);
                input = input.substring(0, input.length() - 1);
                break;
            case 4:
                input4.setVisibility(View.GONE);
                input = input.substring(0, input.length() - 1);
                break;
            // Lengths above four are cleared entirely and all dots are hidden.
            default:
                input1.setVisibility(View.GONE);
                input2.setVisibility(View.GONE);
                input3.setVisibility(View.GONE);
                input4.setVisibility(View.GONE);
                input = "";
                break;
        }
    }

    /**
     * Appends one digit and shows its dot with the grow animation. On the fourth digit it
     * schedules the check for set-PIN or unlock mode.
     */
    private void inputPassword(String value) {

        input += value;
        switch (input.length()) {

            case 1:
                input1.setVisibility(View.VISIBLE);
                input1.startAnimation(AnimationUtils.loadAnimation(PasswordActivity.this, R.anim.grow));
                break;

            case 2:
                input2.setVisibility(View.VISIBLE);
                input2.startAnimation(AnimationUtils.loadAnimation(PasswordActivity.this, R.anim.grow));
                break;

            case 3:
                input3.setVisibility(View.VISIBLE);
                input3.startAnimation(AnimationUtils.loadAnimation(PasswordActivity.this, R.anim.grow));
                break;

            case 4:
                input4.setVisibility(View.VISIBLE);
                input4.startAnimation(AnimationUtils.loadAnimation(PasswordActivity.this, R.anim.grow));

                // The check reads the four digits as they are now, not as later taps change them.
                final String entered = input;
                // Created on the UI thread, so the check runs there. The 200 ms delay lets the
                // fourth dot show before all dots are cleared.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // All dots are hidden before the result is handled, whatever the outcome.
                        findViewById(R.id.input1).setVisibility(View.GONE);
                        findViewById(R.id.input2).setVisibility(View.GONE);
                        findViewById(R.id.input3).setVisibility(View.GONE);
                        findViewById(R.id.input4).setVisibility(View.GONE);

                        if (resetPassword) {

                            // Resetting pin
                            if (passwordConfirmed != null) {

                                if (entered.equals(passwordConfirmed)) {

                                    // The PIN is stored before the dialog is built, because the
                                    // dialog reads it back from UserPrefs to show it.
                                    UserPrefs.saveSecurityPIN(PasswordActivity.this, passwordConfirmed);
                                    message.setText(getResources().getString(R.string.password_success));

                                    // Dialog: Pin changed successfully
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PasswordActivity.this);
                                    builder.setTitle(getResources().getString(R.string.password_set_pin_successful));
                                    // The dialog message is HTML made of the PIN prompt text, the
                                    // saved PIN in bold, two line breaks, and then the warning
                                    // text.
                                    builder.setMessage(Html.fromHtml(getResources().getString(R.string.password_message_pin)
                                            + " <b>" +
                                            UserPrefs.getSecurityPIN(PasswordActivity.this) + "</b><br/><br/>" +
                                            getResources().getString(R.string.password_message_warning)));
                                    builder.setPositiveButton(getResources().getString(R.string.password_message_ok),
                                            new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {

                                            // Only this button turns the lock back on.
                                            // onBackPressed then finishes the screen because
                                            // resetPassword is true.
                                            UserPrefs.saveIsSecurityLockEnabled(PasswordActivity.this, true);
                                            onBackPressed();
                                        }
                                    });
                                    final AlertDialog alert = builder.create();

                                    // Customize positive button's color
                                    alert.setOnShowListener(new DialogInterface.OnShowListener() {

                                        @Override
                                        public void onShow(DialogInterface arg0) {
                                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(AppCustomizer.getColorPrimary(PasswordActivity.this));
                                        }
                                    });

                                    // With cancel and outside touches turned off, OK is the only
                                    // way out of the dialog.
                                    alert.setCancelable(false);
                                    alert.setCanceledOnTouchOutside(false);
                                    alert.show();

                                } else {

                                    Toast.makeText(PasswordActivity.this, getResources().getString(R.string.password_set_error), Toast.LENGTH_SHORT).show();
                                    message.setText(getResources().getString(R.string.password_set_retry));
                                }

                                // Cleared on both match and mismatch, so after a mismatch the next
                                // four digits start over as a first entry.
                                passwordConfirmed = null;

                            } else {

                                message.setText(getResources().getString(R.string.password_set_pin_confirm));
                                // The captured entry is kept, so digits typed during the delay
                                // cannot change what the confirmation is compared against.
                                passwordConfirmed = entered;
                            }
                        } else {

                            // Entering pin to unlock
                            if (entered.equals(UserPrefs.getSecurityPIN(PasswordActivity.this))) {

                                // A correct PIN clears both flags, the same as a fingerprint
                                // match. A wrong PIN only changes the prompt and leaves the screen
                                // open.
                                UserPrefs.saveIsPasswordRequired(PasswordActivity.this, false);
                                UserPrefs.saveOverridePasswordRequired(PasswordActivity.this, false);
                                finish();
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                            } else {
                                message.setText(getResources().getString(R.string.password_incorrect));
                            }
                        }

                        // Emptied after every check so the next tap starts a new four-digit entry.
                        input = "";
                    }
                };
                handler.postDelayed(r, 200);
                break;

            // Reached only by a fifth tap before the scheduled check runs. It clears input and the
            // dots, while the pending check still uses its captured digits.
            default:
                findViewById(R.id.input1).setVisibility(View.GONE);
                findViewById(R.id.input2).setVisibility(View.GONE);
                findViewById(R.id.input3).setVisibility(View.GONE);
                findViewById(R.id.input4).setVisibility(View.GONE);
                input = "";
                break;
        }
    }

    /*************************** Fingerprint authentication callbacks ************************** */

    @Override
    public void onNoFingerPrintHardwareFound() {
        // This section intentionally left blank
    }

    @Override
    public void onNoFingerPrintRegistered() {
        // This section intentionally left blank
    }

    @Override
    public void onBelowMarshmallow() {
        // This section intentionally left blank
    }

    /**
     * Shows the recognized text, the success color and the success icon. Then, 300 ms later, it
     * clears the same two flags as a correct PIN and finishes.
     */
    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {

        message.setText(getResources().getString(R.string.password_fingerprint_recognized));
        message.setTextColor(ContextCompat.getColor(this, R.color.success_color));
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_success);
        message.postDelayed(new Runnable() {

            @Override
            public void run() {

                UserPrefs.saveIsPasswordRequired(PasswordActivity.this, false);
                UserPrefs.saveOverridePasswordRequired(PasswordActivity.this, false);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }

        }, 300);
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {

        // Each handled code shows the warning color and the error icon, then a delayed runnable
        // restores the fingerprint prompt, white text and the default icon. Other codes leave the
        // screen unchanged.
        switch (errorCode) {

            // Finger not recognised
            case 456:

                message.setText(getResources().getString(R.string.password_fingerprint_unrecognized));
                message.setTextColor(ContextCompat.getColor(this, R.color.warning_color));
                fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);

                message.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        message.setText(getResources().getString(R.string.password_fingerprint));
                        message.setTextColor(Color.WHITE);
                        fingerprintIcon.setImageResource(R.drawable.ic_fp_40px);

                    }
                }, 1500);

                break;

            // Shows the library's own error message and keeps it for 3000 ms before restoring the
            // prompt.
            case 566:

                message.setText(errorMessage);
                message.setTextColor(ContextCompat.getColor(this, R.color.warning_color));
                fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);

                message.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        message.setText(getResources().getString(R.string.password_fingerprint));
                        message.setTextColor(Color.WHITE);
                        fingerprintIcon.setImageResource(R.drawable.ic_fp_40px);

                    }
                }, 3000);

                break;

            // Also shows the library's error message, which is replaced by the prompt after 1500
            // ms.
            case 843:

                message.setText(errorMessage);
                message.setTextColor(ContextCompat.getColor(this, R.color.warning_color));
                fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);

                message.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        message.setText(getResources().getString(R.string.password_fingerprint));
                        message.setTextColor(Color.WHITE);
                        fingerprintIcon.setImageResource(R.drawable.ic_fp_40px);

                    }
                }, 1500);

                break;
            default:
                break;
        }
    }
}
