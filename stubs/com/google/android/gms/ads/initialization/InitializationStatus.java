// Stand-in for the Google Mobile Ads SDK, which is not served from Maven Central.
package com.google.android.gms.ads.initialization;

/** The status of SDK initialisation. */
public class InitializationStatus {
}
