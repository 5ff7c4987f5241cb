/*
 * Static helpers that check whether notifications and exact alarms are allowed, ask for the
 * notification permission and open the matching system settings screens. Each settings helper adds
 * NEW_TASK so it can start from a non-Activity context.
 */
package org.garvivo.android.rururorobattery;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Checks notification and exact alarm permissions and opens their settings screens.
 */
public class NotificationPermissionChecker {
    /** API 33 以上で通知権限が未許可なら要求する。 */
    public static void requestIfNeeded(Activity activity) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Older versions allow
        // notifications without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0. The answer comes back through the activity's
            // onRequestPermissionsResult.
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
    }

    /** 通知が有効なら true を返す。 */
    public static boolean isEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reflects the user's switch for the whole app, including the result of the permission
        // request.
        return manager.areNotificationsEnabled();
    }

    /** 正確なアラームを予約できるなら true を返す。 */
    public static boolean canScheduleAlarms(Activity activity) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Hands the check to AlarmScheduler together with the system AlarmManager.
        return AlarmScheduler.canScheduleExact(alarmManager);
    }

    /** このアプリの通知設定画面を開く。 */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // Tells the settings screen which app's notification page to show.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 正確なアラームの許可画面を開く。 */
    public static void openAlarmSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        // The "package:" URI opens this app's own entry on the exact alarm screen.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
