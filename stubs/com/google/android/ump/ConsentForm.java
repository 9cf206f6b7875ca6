// Stand-in for Google UMP's ConsentForm (only its dismiss listener is used).
package com.google.android.ump;

/** A consent form; the stand-in never shows one. */
public interface ConsentForm {

    /** Called when a form is dismissed, with null when there was no error. */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
