/*
 * Puts an adaptive anchored banner ad into the activity's LayoutAd container: apply starts the
 * Mobile Ads SDK, adds an AdView, sizes the container to the banner height and loads an ad. Call
 * it after the activity's content view is set, since LayoutAd is looked up there.
 */
package org.garvivo.android.rururorobattery;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class StatusBarStyler {

    private Activity activity;

    // コンストラクタ
    public StatusBarStyler(Activity activity) {
        this.activity = activity;
    }

    public static AdSize getAdSize(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float adWidthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        // Dividing pixels by density gives dp, which the size call takes; 1080 px at density 2.75
        // gives 392.7, truncated to 392.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public void apply() {

        // The listener is empty, so the load below does not wait for initialization.
        MobileAds.initialize(this.activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // 広告部分のレイアウト
        LinearLayout adLayout = (LinearLayout)this.activity.findViewById(R.id.LayoutAd);

        AdView adView = new AdView(activity);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adLayout.addView(adView);
        // AdRequestの構築
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize(activity);

        adLayout.setVisibility(View.VISIBLE);
        // The cast needs the container's parent to supply margin layout params, and the container
        // takes the banner's height before any ad arrives.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)adLayout.getLayoutParams();
        params.height = adSize.getHeightInPixels(this.activity.getApplicationContext());
        adLayout.setLayoutParams(params);

        // バナーの大きさを設定する
        adView.setAdSize(adSize);
        // 広告のロード
        adView.loadAd(adRequest);
    }
}
