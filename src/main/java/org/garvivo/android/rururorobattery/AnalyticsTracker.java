package org.garvivo.android.rururorobattery;

import android.content.Context;
import android.util.Log;

/**
 * Event tracking. No analytics SDK is bundled, so events and properties only go to the log.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static AnalyticsTracker instance = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    public static synchronized AnalyticsTracker getInstance() {
        return instance;
    }

    public void init(Context context) {
        Log.d(TAG, "init");
    }

    /** イベントを記録する。 */
    public void logEvent(String name, String value) {
        Log.d(TAG, "event " + name + "=" + value);
    }

    /** ユーザープロパティを記録する。 */
    public void setUserProperty(String name, String value) {
        Log.d(TAG, "property " + name + "=" + value);
    }
}
