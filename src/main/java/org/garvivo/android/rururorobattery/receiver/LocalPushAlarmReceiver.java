/*
 * On each bonus notification alarm, hands the work to NotificationScheduler.updateLocalPush; the
 * intent's contents are not read.
 */
package org.garvivo.android.rururorobattery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.rururorobattery.NotificationScheduler;

/**
 * ボーナス通知のアラームを受け、ローカル通知を更新する。
 */
public class LocalPushAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationScheduler.updateLocalPush(context);
    }
}
