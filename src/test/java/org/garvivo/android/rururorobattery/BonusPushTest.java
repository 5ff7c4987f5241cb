/*
 * Robolectric tests for the daily local-push path. Firing the alarm aimed at
 * LocalPushAlarmReceiver posts one notification, and its tap intent opens MainActivity with a
 * bonus action. Launching MainActivity with that intent unlocks the first of four stored bonus
 * stamp ids and shows a dialog that leads to the gacha screen. Other tests check how
 * NotificationScheduler.updateLocalPush moves the push stage by the time since the last gacha, and
 * how the stored bonus id string is parsed. The pushAlarm helper is shared by these tests and
 * finds the push alarm by its receiver class, returning null when none is armed.
 */
package org.garvivo.android.rururorobattery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import java.util.Arrays;
import java.util.List;
import org.garvivo.android.rururorobattery.activity.BatteryGachaActivity;
import org.garvivo.android.rururorobattery.receiver.LocalPushAlarmReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BonusPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPrefs prefs = AppPrefs.getInstance();
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used both as the unit of the stage thresholds
     * and as the expected re-arm interval.
     */
    private static final long DAY = 86400000L;

    @Test
    public void dailyAlarmPostsBonusAndOpeningItGrantsStamp() throws Exception {
        // The push alarm is already armed before the test body runs. Cancelling it before sending
        // leaves only the alarm the receiver re-arms, so the check below reads the new one.
        PendingIntent fired = pushAlarm().operation;
        app.getSystemService(AlarmManager.class).cancel(fired);
        fired.send();
        // Idling the main looper delivers the broadcast, so the receiver has run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getPushStage());
        // The re-armed alarm must fall about one day from now; the 10 000 ms tolerance covers the
        // time between scheduling and reading the clock.
        assertEquals(DAY, pushAlarm().triggerAtTime - System.currentTimeMillis(), 10000);
        List<Notification> ns = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, ns.size());
        Intent open = shadowOf(ns.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("action_local_push_bouns", open.getAction());
        // The bonus list holds exactly four ids. The first is checked as still locked here, so the
        // later unlock proves that opening the notification granted it.
        List<Integer> ids = NotificationScheduler.loadBonusIds();
        assertEquals(4, ids.size());
        int first = ids.get(0);
        assertFalse(GachaManager.getInstance().isUnlocked(first));

        // Policy is agreed so that MainActivity stays open instead of redirecting to
        // PolicyActivity, as FirstStartTest shows for a fresh install.
        prefs.setPolicyAgreed(true);
        prefs.setFirstGacha(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertTrue(GachaManager.getInstance().isUnlocked(first));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ImageNewIcon2).getVisibility());
        // The latest dialog is expected to be the bonus dialog; its stamp image must come from the
        // same drawable resource as the granted id.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(GachaManager.getInstance().getImageResource(first),
                shadowOf(((ImageView) d.findViewById(R.id.ImageStamp01)).getDrawable()).getCreatedFromResId());
        // Earlier starts are cleared so that getNextStartedActivity returns only the one caused by
        // the gacha button.
        shadowOf(app).clearNextStartedActivities();
        d.findViewById(R.id.ButtonGacha).performClick();
        assertEquals(BatteryGachaActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushStagesAndThresholds() {
        long now = System.currentTimeMillis();
        // Stage 1 with the last gacha one minute short of three days keeps stage 1. At exactly 3 ×
        // DAY it becomes 3, so the threshold is inclusive.
        prefs.setPushStage(1);
        prefs.setLastGachaTime(now - 3 * DAY + 60000);
        NotificationScheduler.updateLocalPush(app);
        assertEquals(1, prefs.getPushStage());
        prefs.setLastGachaTime(now - 3 * DAY);
        NotificationScheduler.updateLocalPush(app);
        assertEquals(3, prefs.getPushStage());

        // The same rule applies at the next step: stage 30 stays one minute before 45 days and
        // becomes 45 at exactly 45 × DAY.
        prefs.setPushStage(30);
        prefs.setLastGachaTime(now - 45 * DAY + 60000);
        NotificationScheduler.updateLocalPush(app);
        assertEquals(30, prefs.getPushStage());
        prefs.setLastGachaTime(now - 45 * DAY);
        NotificationScheduler.updateLocalPush(app);
        assertEquals(45, prefs.getPushStage());

        // With stage 2 the stage does not move even though the last gacha is still 45 days back,
        // and afterwards no push alarm remains armed.
        prefs.setPushStage(2);
        NotificationScheduler.updateLocalPush(app);
        assertEquals(2, prefs.getPushStage());
        assertNull(pushAlarm());
    }

    @Test
    public void bonusIdsParse() {
        // Parsing needs exactly four comma-separated integers: three items, or one non-numeric
        // item, give null rather than a partial list.
        prefs.setBonusIdString("5,2,9,1");
        assertEquals(Arrays.asList(5, 2, 9, 1), NotificationScheduler.loadBonusIds());
        prefs.setBonusIdString("5,2,9");
        assertNull(NotificationScheduler.loadBonusIds());
        prefs.setBonusIdString("5,2,x,1");
        assertNull(NotificationScheduler.loadBonusIds());
    }

    /**
     * Alarms are matched by the class name of the component in their saved intent; the first match
     * is returned, otherwise null.
     */
    private ScheduledAlarm pushAlarm() {
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            if (LocalPushAlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                return a;
        return null;
    }
}
