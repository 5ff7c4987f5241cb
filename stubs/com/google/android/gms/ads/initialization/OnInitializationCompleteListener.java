// Stand-in for the Google Mobile Ads SDK, which is not served from Maven Central.
package com.google.android.gms.ads.initialization;

/** Called when SDK initialisation completes. */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
