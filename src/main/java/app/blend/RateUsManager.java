/*
 * Wraps the user messaging platform consent state in a process-wide singleton. gatherConsent first
 * asks for an update of the consent information and, on success, loads and shows the consent form
 * if one is required. Either way it reports one FormError result to the caller's callback. The
 * other methods query whether ads can be requested and whether a privacy options form is needed,
 * and show that form.
 */
package app.blend;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class RateUsManager {

    /**
     * Created on the first getInstance call and reused afterwards; the context passed on later
     * calls is ignored.
     */
    private static RateUsManager instance;
    private final ConsentInformation consentInformation;

    private RateUsManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static RateUsManager getInstance(Context context) {
        if (instance == null) {
            instance = new RateUsManager(context);
        }
        return instance;
    }

    public interface ResultCallback {
        void onResult(FormError result);
    }

    /**
     * Reads the current consent state held by the platform, so it reflects the most recent update.
     */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public void gatherConsent(Activity activity, ResultCallback callback) {
        ConsentRequestParameters requestInfo = new ConsentRequestParameters.Builder().build();
        // On success it goes on to loadAndShowConsentForm. On failure the update's FormError goes straight
        // to the callback, which therefore receives a result on either path.
        consentInformation.requestConsentInfoUpdate(activity, requestInfo, () -> loadAndShowConsentForm(activity, callback), result -> forwardFormResult(callback, result));
    }

    private static void loadAndShowConsentForm(Activity activity, ResultCallback callback) {
        // Called once `requestConsentInfoUpdate` has succeeded.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, result -> forwardResult(callback, result));
    }

    private static void forwardResult(ResultCallback callback, FormError result) {
        callback.onResult(result);
    }

    private static void forwardFormResult(ResultCallback callback, FormError result) {
        callback.onResult(result);
    }

    /**
     * True only when the platform reports the requirement status as REQUIRED.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener onConsentFormDismiss) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismiss);
    }

}
