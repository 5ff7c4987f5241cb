// Stand-in for the Google Mobile Ads SDK, which is not served from Maven Central.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A banner placeholder. */
public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Fills the banner with a plain colour. */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.LTGRAY);
    }
}
