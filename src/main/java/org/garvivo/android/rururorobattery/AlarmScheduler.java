/*
 * Wraps the system AlarmManager and picks the set call by API level. On Android 12 and 13 without
 * exact-alarm permission, setAlarm schedules nothing.
 */
package org.garvivo.android.rururorobattery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class AlarmScheduler {
    private AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static boolean canScheduleExact(AlarmManager alarmManager) {
        // From Android 14 up this answers true without asking, and setAlarm then uses the inexact
        // set, so only Android 12 and 13 query the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return alarmManager.canScheduleExactAlarms();
        } else {
            return true;
        }
    }

    public void cancel(PendingIntent pendingIntent) {
        this.alarmManager.cancel(pendingIntent);
    }

    public void setAlarm(int type, long triggerAtMillis, PendingIntent pendingIntent) {
        if (canScheduleExact(this.alarmManager)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                this.alarmManager.set(type, triggerAtMillis, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android 6 through 13 the alarm is exact and may fire while the device idles
                // in Doze.
                this.alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, pendingIntent);
            } else {
                this.alarmManager.setExact(type, triggerAtMillis, pendingIntent);
            }
        }
    }
}
