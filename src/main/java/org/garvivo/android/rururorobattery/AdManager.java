/*
 * Singleton that holds at most one loaded rewarded ad and a separate reward flag. loadRewardedAd
 * asks the Google Mobile Ads SDK for an ad, keeps it and reports the outcome through the caller's
 * AdCallback. showRewardedAd shows that ad once and drops it, so another load has to finish before
 * the next show. The flag changes only through setRewarded and clearRewarded; nothing in this
 * class sets it from the reward listener.
 */
package org.garvivo.android.rururorobattery;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * 動画リワード広告を管理するシングルトンクラス
 */
public class AdManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and never builds a
     * second instance.
     */
    private static AdManager instance = new AdManager();

    protected AdManager() {
        super();
    }

    public static synchronized AdManager getInstance() {
        return instance;
    }

    /** 広告の読み込み結果を受け取るコールバック。 */
    public interface AdCallback {
        void onAdLoaded();

        void onAdFailedToLoad();
    }

    private String getAdUnitId() {
        return "YOUR_AD_UNIT_ID";
    }

    // 読み込み済みのリワード広告
    private RewardedAd rewardedAd = null;
    // リワードを獲得したかどうか
    private boolean rewarded = false;

    /** リワード広告を読み込む。 */
    public void loadRewardedAd(Activity activity, final AdCallback callback) {
        // Loading is asynchronous and one of the two callbacks runs later. A failure also discards
        // any ad loaded before.
        RewardedAd.load(activity, getAdUnitId(), new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        callback.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedAd = null;
                        callback.onAdFailedToLoad();
                    }
                });
    }

    /** 読み込み済みのリワード広告を表示する。表示後は破棄する。 */
    public void showRewardedAd(Activity activity, OnUserEarnedRewardListener listener) {
        // With no loaded ad this returns quietly, and the listener is never called.
        if (rewardedAd == null) {
            return;
        }
        rewardedAd.show(activity, listener);
        // Dropping the reference right after show makes each loaded ad single-use.
        rewardedAd = null;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded() {
        rewarded = true;
    }

    public void clearRewarded() {
        rewarded = false;
    }
}
