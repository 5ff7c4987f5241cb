// Stand-in for the Google Mobile Ads SDK, which is not served from Maven Central.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Called when the user earns a reward. */
public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
