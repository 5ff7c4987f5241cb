/*
 * Robolectric tests for the battery service. One test fires the five-minute timer alarm by hand
 * and checks that MainService is started again and the next alarm lies about five minutes ahead.
 * The other creates the service, sends sticky battery broadcasts and checks BatteryState, the
 * stored level and the widget broadcasts, which go out only when something changed, and that
 * destroying the service starts it again.
 */
package org.garvivo.android.rururorobattery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import org.garvivo.android.rururorobattery.receiver.TimerReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void timerKeepsServiceRunning() throws Exception {
        // Expects the app's own startup to have started MainService already, before the test does
        // anything.
        assertStarted();
        AlarmManager am = app.getSystemService(AlarmManager.class);
        PendingIntent fired = timerAlarm().operation;
        // Cancelling first means any timer alarm found afterwards must have been scheduled by the
        // receiver itself.
        am.cancel(fired);
        // Fires the alarm by hand instead of waiting for its trigger time.
        fired.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted();
        long ahead = timerAlarm().triggerAtTime - System.currentTimeMillis();
        // The next trigger must be within five minutes (300000 ms), allowing up to 10 s spent
        // inside the test.
        assertTrue(ahead > 290000 && ahead <= 300000);
    }

    @Test
    public void serviceTurnsBatteryBroadcastIntoStateAndWidgets() {
        ServiceController<MainService> c = Robolectric.buildService(MainService.class).create();
        // A first level of 37 changes the state, so one broadcast goes to each of the two widget
        // providers.
        assertEquals(2, battery(37));
        assertEquals(37, BatteryState.level);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, BatteryState.status);
        assertEquals(37, AppPrefs.getInstance().getBatteryLevel());
        // Sending the same level and status again counts as no change, so no widget broadcast is
        // sent.
        assertEquals(0, battery(37));
        assertEquals(2, battery(38));
        // Empties the started-services queue, so the next check sees only a start caused by
        // destroy.
        shadowOf(app).clearStartedServices();
        c.destroy();
        assertStarted();
    }

    private int battery(int level) {
        // Remembers the count, so only broadcasts sent after this point are counted.
        int before = shadowOf(app).getBroadcastIntents().size();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Idling lets the service's receiver handle the sticky broadcast on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        int widgets = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents().subList(before, shadowOf(app).getBroadcastIntents().size()))
            if ("org.garvivo.android.rururorobattery.action.BATTERY_CHANGED".equals(i.getAction())) {
                String cls = i.getComponent().getClassName();
                assertTrue(cls.equals(PesoWidgetProvider.class.getName()) || cls.equals(PesoWidgetProvider2.class.getName()));
                widgets++;
            }
        return widgets;
    }

    private ScheduledAlarm timerAlarm() {
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            if (TimerReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                return a;
        // When no alarm matches, the caller's field access throws and the test fails.
        return null;
    }

    private void assertStarted() {
        // Takes the next queued start off the queue. If nothing was started, it is null and the
        // test fails.
        Intent s = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), s.getComponent().getClassName());
    }
}
