/*
 * Starts initializing the Google Mobile Ads SDK. Its completion listener is empty, so nothing here
 * waits for initialization to finish.
 */
package org.garvivo.android.rururorobattery;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * 広告SDKを初期化するクラス
 */
public class SdkInitializer {

    public SdkInitializer() {
    }

    /** 広告SDKを初期化する。 */
    public void initialize(Activity activity) {
        // Initialization runs asynchronously and this call returns at once.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }
}
