package org.garvivo.android.rururorobattery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;

/**
 * Utility class for App Open ads.
 */
public class ArtsOpenAdManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private String getAdUnitId() {
        return "YOUR_AD_UNIT_ID";
    }

    private AppOpenAd appOpenAd = null;
    private boolean isShowingAd = false;

    /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
    private long loadTime = 0;

    /** Constructor. */
    protected ArtsOpenAdManager() {}

    /**
     * Holds no Activity at construction time. The lint warning is suppressed because
     * currentActivity is set later and cleared on destroy.
     */
    @SuppressLint("StaticFieldLeak")
    private static final ArtsOpenAdManager INSTANCE = new ArtsOpenAdManager();

    public static synchronized ArtsOpenAdManager getInstance() {
        return INSTANCE;
    }

    //app application
    private ArtsApplication application = null;

    //current activity
    private Activity currentActivity = null;

    /** Request an ad. */
    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        // Called when an app open ad has loaded.
                        ArtsOpenAdManager.this.appOpenAd = appOpenAd;
                        // Stamped at load time so that isAdFresh can age the ad from this moment.
                        ArtsOpenAdManager.this.loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an app open ad has failed to load.
                        super.onAdFailedToLoad(loadAdError);
                    }
                };
        AdRequest request = createAdRequest();
        // Needs init to have set application first, or the load runs with a null context.
        AppOpenAd.load(
                application, getAdUnitId(), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    //call this function in application
    public void init(ArtsApplication application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        // ON_START of the whole process fires when the app comes to the foreground, which is the
        // moment to try showing an ad.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared on any activity's destroy, even if another activity is still current. A show
        // after that goes to a null activity until one starts or resumes.
        currentActivity = null;
    }

    /** LifecycleObserver methods */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        //フリークエンシーチェック
        if (!TextUtils.equals(FirebaseRemoteConfig.getInstance().getString("app_open_ads_freq"), "none")) {
            // The ad is skipped only when the remote config value is exactly "none". Any other
            // value, including an empty one, allows it.
            showAdIfAvailable();
        }
    }

    /** Utility method to check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        // The ad is counted as usable for 4 hours after loading.
        return appOpenAd != null && isAdFresh(4);
    }

    /** Check if ad was loaded less than n hours ago. */
    private boolean isAdFresh(long hours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        // With 4 hours the limit is 3,600,000 × 4 = 14,400,000 ms.
        return dateDifference < (numMilliSecondsPerHour * hours);
    }

    /**
     * Shows the ad if one isn't already showing.
     *
     * <p>Sets the full screen callback before showing the ad.
     */
    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    appOpenAd = null;
                    isShowingAd = false;

                    // The dismissed ad is dropped and the next one preloaded, so a later
                    // foreground can show it.
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    super.onAdFailedToShowFullScreenContent(adError);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    isShowingAd = true;
                }
            };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        }
        else {
            // When no fresh ad is held, a load is started, and a later start can show it.
            loadAd();
        }
    }
}
