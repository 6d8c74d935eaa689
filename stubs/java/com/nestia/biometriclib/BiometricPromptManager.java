/*
 * Stand-in for the biometric library's BiometricPromptManager. It asks the platform's fingerprint
 * service for one fingerprint and reports the outcome to the callback; it shows no prompt of its
 * own.
 */
package com.nestia.biometriclib;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class BiometricPromptManager {
    private final FingerprintManager mFingerprintManager;

    private BiometricPromptManager(Activity activity) {
        mFingerprintManager = activity.getSystemService(FingerprintManager.class);
    }

    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager(activity);
    }

    /**
     * True when the device has a fingerprint sensor and at least one enrolled finger.
     */
    public boolean isBiometricPromptEnable() {
        return mFingerprintManager != null && mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    public void authenticate(OnBiometricIdentifyCallback callback) {
        mFingerprintManager.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(errorCode, String.valueOf(errString));
                }
            }
        }, null);
    }

    public interface OnBiometricIdentifyCallback {
        void onUsePassword();

        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onCancel();
    }
}
