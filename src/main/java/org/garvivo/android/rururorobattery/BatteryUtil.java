/*
 * updateBatteryInfo turns an ACTION_BATTERY_CHANGED intent into the static BatteryState and
 * reports whether anything changed. recordLog copies the level into AppPrefs, and updateWidgets
 * tells both widget providers to redraw.
 */
package org.garvivo.android.rururorobattery;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Turns battery broadcasts into BatteryState, the stored level and widget redraws.
 */
public class BatteryUtil {

    /** Returns true when the level or the status changed. */
    public static boolean updateBatteryInfo(Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales the raw level to a percent with integer division, for example 150 of 200 gives
        // 75. A scale extra of 0 makes this throw ArithmeticException.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // The comparison has to run before the fields are overwritten. It is true when either the
        // level or the status moved.
        boolean changed = (level != BatteryState.level) || (status != BatteryState.status);
        BatteryState.level = level;
        BatteryState.status = status;
        return changed;
    }

    public static void recordLog(Context context) {
        AppPrefs.getInstance().setBatteryLevel(BatteryState.level);
    }

    // 両方のウィジェットに電池残量の変化を通知する
    public static void updateWidgets(Context context) {
        Class<?>[] providers = {PesoWidgetProvider.class, PesoWidgetProvider2.class};
        for (Class<?> provider : providers) {
            // The explicit component sends the broadcast only to that provider class, once for
            // each of the two providers.
            Intent intent = new Intent(context, provider);
            intent.setAction("org.garvivo.android.rururorobattery.action.BATTERY_CHANGED");
            context.sendBroadcast(intent);
        }
    }
}
