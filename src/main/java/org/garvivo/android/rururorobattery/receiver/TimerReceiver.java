/*
 * Each five-minute timer alarm calls AlarmHelper.restartTimer to schedule the next one.
 */
package org.garvivo.android.rururorobattery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.rururorobattery.AlarmHelper;

/**
 * 5分タイマーのアラームを受け、次のタイマーを設定する。
 */
public class TimerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmHelper.restartTimer(context);
    }
}
