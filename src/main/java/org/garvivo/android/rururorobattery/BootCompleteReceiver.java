/*
 * A broadcast receiver whose onReceive takes no action on any intent it is given.
 */
package org.garvivo.android.rururorobattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * boot complete receiver
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
