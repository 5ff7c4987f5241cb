/*
 * Records where an install came from. It reads the referrer extra of the incoming broadcast,
 * URL-encodes it as UTF-8, saves it through AppPrefs and reports it to AnalyticsTracker
 * as both an event and a user property.
 */
package org.garvivo.android.rururorobattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InstallReferrerReceiver extends BroadcastReceiver {

    public InstallReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        String referrer = "";
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
            String rawReferrer = extras.getString("referrer", "");
            try {
                referrer = URLEncoder.encode(rawReferrer, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                // A fixed marker, so an encoding failure is still saved and logged instead of
                // dropped.
                referrer = "urlencode_error";
            }
        }

        // Without extras or a referrer entry the value stays empty, and nothing is stored or
        // tracked.
        if (TextUtils.isEmpty(referrer)) {
            return;
        }

        AppPrefs.getInstance().saveReferrer(referrer);

        AnalyticsTracker.getInstance().logEvent("install_referrer", referrer);
        AnalyticsTracker.getInstance().setUserProperty("install_referrer", referrer);
    }
}
