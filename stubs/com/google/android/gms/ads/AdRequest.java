// Stand-in for Google Mobile Ads' AdRequest: an empty request object.
package com.google.android.gms.ads;

/** An ad request; the stand-in carries nothing. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Builds a request. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
