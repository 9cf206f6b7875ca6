// Stand-in for Google UMP's ConsentRequestParameters.
package com.google.android.ump;

/** Parameters of a consent-info update; the stand-in carries none. */
public class ConsentRequestParameters {

    /** Builds the parameters. */
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
