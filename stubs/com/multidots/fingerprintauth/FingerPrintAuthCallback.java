// Part of a small working replacement for multidots' fingerprint-auth library
// (com.multidots.fingerprintauth, not served by Maven Central), written from this repo's caller
// (main.PasswordActivity): what FingerPrintAuthHelper reports. The error codes passed to onAuthFailed
// are FingerPrintAuthHelper's CANNOT_RECOGNIZE_ERROR (456), NON_RECOVERABLE_ERROR (566) and
// RECOVERABLE_ERROR (843).
package com.multidots.fingerprintauth;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerPrintAuthCallback {

    void onNoFingerPrintHardwareFound();

    void onNoFingerPrintRegistered();

    void onBelowMarshmallow();

    void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);

    void onAuthFailed(int errorCode, String errorMessage);
}
