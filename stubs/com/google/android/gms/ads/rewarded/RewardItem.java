// Stand-in for the Google Mobile Ads SDK, which is not served from Maven Central.
package com.google.android.gms.ads.rewarded;

/** The reward earned from a rewarded ad. */
public class RewardItem {
}
