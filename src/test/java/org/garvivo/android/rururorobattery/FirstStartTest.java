/*
 * Checks first-run and install-time behaviour. MainActivity hands off to PolicyActivity until the
 * policy is agreed, and agreeing returns to MainActivity. The manifest registers one receiver each
 * for boot and package replacement, and the timer and push alarms are armed. An install-referrer
 * broadcast stores the URL-encoded referrer in "app_prefs" and logs an analytics event.
 */
package org.garvivo.android.rururorobattery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.garvivo.android.rururorobattery.activity.PolicyActivity;
import org.garvivo.android.rururorobattery.receiver.LocalPushAlarmReceiver;
import org.garvivo.android.rururorobattery.receiver.TimerReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void policyUntilAgreedThenMain() {
        // Only create() is run. With fresh prefs the policy is not agreed, so the activity
        // finishes at once and queues PolicyActivity.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(first.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), next.getComponent().getClassName());
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, next).setup().get();
        assertFalse(AppPrefs.getInstance().isPolicyAgreed());
        // Clicking LayoutButton records agreement, finishes the policy screen and starts
        // MainActivity.
        policy.findViewById(R.id.LayoutButton).performClick();
        assertTrue(AppPrefs.getInstance().isPolicyAgreed());
        assertTrue(policy.isFinishing());
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        // The presence of ImageNumber1 shows that the main layout was inflated rather than the
        // activity handing off again.
        assertNotNull(main.findViewById(R.id.ImageNumber1));
    }

    @Test
    public void bootAndUpgradeReceiversRegisteredAndAlarmsArmed() {
        // The receiver helper also asserts that exactly one receiver in this package answers each
        // action.
        assertEquals(BootCompleteReceiver.class.getName(), receiver(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(UpgradeReceiver.class.getName(), receiver(Intent.ACTION_MY_PACKAGE_REPLACED));
        List<String> armed = new ArrayList<>();
        // No activity is launched in this test, so both alarms were armed as the application
        // started.
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            armed.add(shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(armed.contains(TimerReceiver.class.getName()));
        assertTrue(armed.contains(LocalPushAlarmReceiver.class.getName()));
    }

    @Test
    public void installReferrerStoredAndReported() {
        // A referrer broadcast without a "referrer" extra must store nothing.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setClass(app, InstallReferrerReceiver.class).putExtra("utm_source", "a"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getSharedPreferences("app_prefs", 0).getString("referrer", null));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setClass(app, InstallReferrerReceiver.class).putExtra("referrer", "utm_source=a b&x=1"));
        shadowOf(Looper.getMainLooper()).idle();
        // Expected value is the referrer form-URL-encoded: '=' becomes %3D, the space becomes '+'
        // and '&' becomes %26.
        String enc = "utm_source%3Da+b%26x%3D1";
        assertEquals(enc, app.getSharedPreferences("app_prefs", 0).getString("referrer", null));
        boolean logged = false;
        // ShadowLog captures android.util.Log output; at least one AnalyticsTracker message must
        // carry the encoded value.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("AnalyticsTracker"))
            logged |= l.msg.equals("event install_referrer=" + enc);
        assertTrue(logged);
    }

    private String receiver(String action) {
        // setPackage limits the query to this app's own receivers.
        List<ResolveInfo> r = app.getPackageManager()
                .queryBroadcastReceivers(new Intent(action).setPackage(app.getPackageName()), 0);
        assertEquals(1, r.size());
        return r.get(0).activityInfo.name;
    }
}
