/*
 * Runs a five-minute timer built from one-shot alarms: startTimer and restartTimer both cancel any
 * pending alarm, start the app's service through ServiceHelper and schedule the next broadcast to
 * TimerReceiver. Cancelling works because createTimerIntent rebuilds an equal PendingIntent on
 * every call.
 */
package org.garvivo.android.rururorobattery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.rururorobattery.receiver.TimerReceiver;

public class AlarmHelper {

    // アラームを解除する
    public static void cancelAlarm(Context context) {
        PendingIntent pendingIntent = createTimerIntent(context);
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.cancel(pendingIntent);
    }

    public static PendingIntent createTimerIntent(Context context) {

        Intent intent = new Intent(context, TimerReceiver.class);
        intent.setAction("org.garvivo.android.rururorobattery.alarm.FIVE_MINUTES_TIMER");
        intent.setPackage(context.getPackageName());

        // The same receiver, action, package and request code 0 make each call's PendingIntent
        // equal to the last. FLAG_IMMUTABLE supplies the mutability flag that newer Android
        // versions require.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void startTimer(Context context) {
        // 既存のアラームを解除する
        AlarmHelper.cancelAlarm(context);
        ServiceHelper.startService(context);
        AlarmHelper.scheduleNext(context);
    }

    public static void restartTimer(Context context) {
        // 既存のアラームを解除する
        AlarmHelper.cancelAlarm(context);
        ServiceHelper.startService(context);
        AlarmHelper.scheduleNext(context);
    }

    // 5分後にアラームを設定する
    public static void scheduleNext(Context context) {
        // A call at wall-clock time T fires at T + 300000 ms, and RTC_WAKEUP also wakes a sleeping
        // device.
        long triggerTime = System.currentTimeMillis() + 300000L;
        AlarmScheduler scheduler = new AlarmScheduler(context);

        PendingIntent pendingIntent = createTimerIntent(context);
        scheduler.setAlarm(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }
}
