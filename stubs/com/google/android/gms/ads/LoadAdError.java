// Stand-in for Google Mobile Ads' LoadAdError.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** The error an ad load fails with; the stand-in only ever answers "no fill". */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** Posts the stand-in's "no fill" answer to the given callback on the main looper. */
    public static void postNoFill(java.util.function.Consumer<LoadAdError> callback) {
        LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.",
                "com.google.android.gms.ads");
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(error));
    }
}
