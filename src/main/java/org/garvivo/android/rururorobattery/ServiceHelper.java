package org.garvivo.android.rururorobattery;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps MainService running: the five minute timer starts it, and it is started again when
 * destroyed.
 */
public class ServiceHelper {

    public static void startService(Context context) {
        context.startService(new Intent(context, MainService.class));
    }

    public static void onServiceDestroyed(Context context, Service service) {
        startService(context);
    }
}
