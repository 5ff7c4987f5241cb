// Stand-in for the Google Mobile Ads SDK, which is not served from Maven Central.
package com.google.android.gms.ads;

/** An error from loading an ad. */
public class LoadAdError extends AdError {
}
