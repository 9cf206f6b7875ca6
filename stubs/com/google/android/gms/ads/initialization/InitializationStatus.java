// Stand-in for Google Mobile Ads' InitializationStatus.
package com.google.android.gms.ads.initialization;

/** The SDK's state after initialisation; the stand-in reports nothing more. */
public interface InitializationStatus {
}
