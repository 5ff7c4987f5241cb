/*
 * Runs once at process start. It stores itself in a static field, initializes the preferences with
 * the application context, then calls the startup entry points of the other helpers in a fixed
 * order. Each helper gets the application context, except ArtsOpenAdManager, which gets this
 * object.
 */
package org.garvivo.android.rururorobattery;

import android.app.Application;

/**
 * application
 */
public class ArtsApplication extends Application {
    private static ArtsApplication instance = null;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        AppPrefs prefs = AppPrefs.getInstance();
        prefs.init(getApplicationContext());

        //analytics
        AnalyticsTracker.getInstance().init(getApplicationContext());

        //Bonus Notifier
        BonusNotifier.init(getApplicationContext());

        //Init Gacha
        GachaManager.getInstance().init();

        //battery logger
        BatteryLogger.getInstance().loadSounds(getApplicationContext());

        //preference
        if (prefs.getFirstLaunchTime() == 0) {
            // A stored value of 0 means no first-launch time has been recorded yet, so the current
            // time in milliseconds is saved only on that run and kept afterwards.
            prefs.setFirstLaunchTime(System.currentTimeMillis());
        }

        //init notification
        NotificationScheduler.rescheduleAlarm(getApplicationContext());

        //init alarm
        AlarmHelper.startTimer(getApplicationContext());

        //app open ads
        ArtsOpenAdManager.getInstance().init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
