// A small working replacement for multidots' fingerprint-auth library (com.multidots.fingerprintauth, not
// served by Maven Central), written from this repo's caller (main.PasswordActivity), over Android's own
// android.hardware.fingerprint.FingerprintManager (the sensor is a device). startAuth() checks the API
// level, the hardware and the enrolled fingerprints, then listens for a finger until stopAuth();
// the system's results go to the FingerPrintAuthCallback. No CryptoObject is used, so onAuthSuccess gets
// the result's (null) one.
package com.multidots.fingerprintauth;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class FingerPrintAuthHelper {

    /** A finger was read but not recognized; the sensor keeps listening. */
    public static final int CANNOT_RECOGNIZE_ERROR = 456;
    /** The system stopped the authentication (e.g. too many attempts); errorMessage says why. */
    public static final int NON_RECOVERABLE_ERROR = 566;
    /** A passing problem (e.g. the finger moved too fast); errorMessage says what to do. */
    public static final int RECOVERABLE_ERROR = 843;

    private final Context context;
    private final FingerPrintAuthCallback callback;
    private CancellationSignal cancellationSignal;

    private FingerPrintAuthHelper(Context context, FingerPrintAuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static FingerPrintAuthHelper getHelper(Context context, FingerPrintAuthCallback callback) {
        return new FingerPrintAuthHelper(context, callback);
    }

    public void startAuth() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onBelowMarshmallow();
            return;
        }
        authenticate();
    }

    public void stopAuth() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void authenticate() {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        if (manager == null || !manager.isHardwareDetected()) {
            callback.onNoFingerPrintHardwareFound();
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            callback.onNoFingerPrintRegistered();
            return;
        }

        stopAuth();
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // The cancel that stopAuth() asked for is not reported.
                if (!signal.isCanceled()) {
                    callback.onAuthFailed(NON_RECOVERABLE_ERROR, String.valueOf(errString));
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callback.onAuthFailed(RECOVERABLE_ERROR, String.valueOf(helpString));
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callback.onAuthSuccess(result.getCryptoObject());
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthFailed(CANNOT_RECOGNIZE_ERROR, "Fingerprint not recognized");
            }
        }, null);
    }
}
