/*
 * Receives broadcasts and checks for ACTION_MY_PACKAGE_REPLACED, which is sent after this app is
 * updated. That case does nothing, and a null intent or any other action is ignored.
 */
package org.garvivo.android.rururorobattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class UpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            return;
        }
        String action = intent.getAction();
        if(TextUtils.equals(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // 現在は何もしない
        }
    }
}
