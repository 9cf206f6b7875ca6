// Stand-in for Google UMP's ConsentInformation: the update succeeds, consent is not required.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Consent state. The update succeeds and ads may be requested unless a test sets
 * {@link #updateError}: then the update fails with it and ads may not be requested.
 */
public class ConsentInformation {
    /** Test hook: when not null, requestConsentInfoUpdate fails with this error. */
    public static FormError updateError;
    /** Test hook: what getPrivacyOptionsRequirementStatus answers. */
    public static PrivacyOptionsRequirementStatus privacyOptionsStatus =
            PrivacyOptionsRequirementStatus.NOT_REQUIRED;

    ConsentInformation() {
    }

    public boolean canRequestAds() {
        return updateError == null;
    }

    /** Answers on the main looper through one of the two listeners. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        FormError error = updateError;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                onSuccess.onConsentInfoUpdateSuccess();
            } else {
                onFailure.onConsentInfoUpdateFailure(error);
            }
        });
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsStatus;
    }

    /** Whether a privacy options entry point must be shown. */
    public enum PrivacyOptionsRequirementStatus {
        NOT_REQUIRED, REQUIRED, UNKNOWN
    }

    /** Called when the consent information was updated. */
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Called when the consent information could not be updated. */
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
