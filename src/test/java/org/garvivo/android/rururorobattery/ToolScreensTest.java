/*
 * Robolectric tests that drive the volume, ringer, brightness, signal-recovery, network, app-list
 * and banner screens through their views, then check the effect on the shadowed audio,
 * notification and app-ops services, the system settings provider and the queue of started
 * activities. The helpers above the tests share the work: idle and await move the main looper
 * forward, next pops started intents, release acts out a slider drag, canWrite sets the
 * write-settings permission and sys reads back a stored setting. Each test builds its activities
 * fresh, and the steps within one test build on the shared application state.
 */
package org.garvivo.android.rururorobattery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannedString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private final AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);

    /**
     * Advances the paused main looper by ms of virtual time and runs every message due in that
     * span; idle(0) runs only the messages that are already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 30 s of real time, because work on real background threads doesn't
        // follow the virtual clock; each pass sleeps 10 ms, then drains the looper so that results
        // posted back to the main thread get applied.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle(0);
        }
    }

    private Intent next() {
        // Removes and returns the oldest started-activity intent, or null when none is queued, so
        // a null result proves nothing else was launched.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Acts out a touch on the slider: start tracking, an optional move, stop tracking; a negative
     * moveTo leaves out the move, which tests a touch that changes nothing.
     */
    private static void release(SeekBar bar, int moveTo) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        if (moveTo >= 0) bar.setProgress(moveTo);
        l.onStopTrackingTouch(bar);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the WRITE_SETTINGS app op for this uid and package, so the app's write-settings check
     * sees either MODE_ALLOWED or MODE_ERRORED.
     */
    private void canWrite(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    private int sys(String key) {
        // -99 marks a key that was never written, apart from real values such as 0 or the -1 that
        // the sleep timeout stores for "never".
        return Settings.System.getInt(cr, key, -99);
    }

    @Test
    public void volumeSliderSetsStreamOnRelease() {
        // The stream starts at 5, so moving it to 3 is a real change; the label then reads
        // current/max, e.g. "3/15" when the maximum is 15.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Activity a = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        release(a.findViewById(R.id.SeekBarVolumeMusic), 3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("3/" + max, text(a, R.id.TextVolumeMusic));
    }

    @Test
    public void sliderTouchWithoutMoveKeepsValue() {
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 130);
        Activity v = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        // With no move between start and stop, the ring volume must stay at 5 and the brightness
        // at 130; the stop handler must not write anything else.
        release(v.findViewById(R.id.SeekBarVolumeRing), -1);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        Activity b = Robolectric.buildActivity(BrightnessActivity.class).setup().get();
        release(b.findViewById(R.id.SeekBarBrightness), -1);
        assertEquals(130, sys(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void ringerRadioSetsModeAndSilentNeedsPolicyAccess() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Without notification policy access, picking Silent sends the user to the access
        // settings, leaves the mode as it was and puts the radio check back on the previous
        // button.
        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        Activity a = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        a.findViewById(R.id.RadioManner).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        a.findViewById(R.id.RadioNormal).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        a.findViewById(R.id.RadioSilent).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, next().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(R.id.RadioNormal, ((android.widget.RadioGroup) a.findViewById(R.id.RadioGroup)).getCheckedRadioButtonId());
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        a.findViewById(R.id.RadioSilent).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // Revoking access and then leaving Silent also needs access: exactly one settings intent
        // is started, and both the mode and the checked radio stay at Silent.
        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        a.findViewById(R.id.RadioManner).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, next().getAction());
        assertNull(next());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.id.RadioSilent, ((android.widget.RadioGroup) a.findViewById(R.id.RadioGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void brightnessOpensOnlyWithWriteSettings() {
        // With the policy already agreed, MainActivity opens straight to its buttons; the loop
        // below drains whatever it launched at startup, so that next() sees only the intent from
        // the brightness button.
        AppPrefs.getInstance().setPolicyAgreed(true);
        Activity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (next() != null) { }
        // MODE_ERRORED denies writing, so the button opens the manage-write-settings screen
        // instead; MODE_ALLOWED then opens BrightnessActivity.
        canWrite(AppOpsManager.MODE_ERRORED);
        m.findViewById(R.id.ButtonBrightness).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next().getAction());
        canWrite(AppOpsManager.MODE_ALLOWED);
        m.findViewById(R.id.ButtonBrightness).performClick();
        assertEquals(BrightnessActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void brightnessScreenControls() {
        // Manual mode keeps the slider enabled, and the starting rotation of 0 and timeout of
        // 60000 make each change below visible.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Activity a = Robolectric.buildActivity(BrightnessActivity.class).setup().get();
        SeekBar bar = a.findViewById(R.id.SeekBarBrightness);
        // Progress 70 is stored as brightness 100, so the slider's scale and the stored setting's
        // scale differ.
        release(bar, 70);
        assertEquals(100, sys(Settings.System.SCREEN_BRIGHTNESS));
        a.findViewById(R.id.CheckAutoBrightness).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, sys(Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Switching on automatic brightness disables the manual slider.
        assertFalse(bar.isEnabled());
        a.findViewById(R.id.ToggleAutoRotation).performClick();
        assertEquals(1, sys(Settings.System.ACCELEROMETER_ROTATION));
        // Dialog rows paired with their expected results: LayoutItem02 stores 30000 ms with the
        // 30-second label, LayoutItem09 stores -1 with the "never" label.
        int[] rows = {R.id.LayoutItem02, R.id.LayoutItem09};
        String[] labels = {a.getString(R.string.sleep_timeout_sec, 30), a.getString(R.string.sleep_timeout_never)};
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.ButtonSleepTimeout).performClick();
            // Each button click opens a new dialog, so the latest one is fetched on every pass;
            // picking a row must close it.
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(rows[i]).performClick();
            assertFalse(d.isShowing());
            assertEquals(i == 0 ? 30000 : -1, sys(Settings.System.SCREEN_OFF_TIMEOUT));
            assertEquals(labels[i], text(a, R.id.TextSleepTimeout));
        }
    }

    @Test
    public void recoverTogglesAirplaneModeWithStatus() throws Exception {
        Settings.System.putInt(cr, Settings.System.AIRPLANE_MODE_ON, 0);
        Activity a = Robolectric.buildActivity(RecoverSignalActivity.class).setup().get();
        // The click turns airplane mode on and shows the start status right away.
        a.findViewById(R.id.ButtonRecover).performClick();
        assertEquals(1, sys(Settings.System.AIRPLANE_MODE_ON));
        assertEquals(a.getString(R.string.recovering_start), text(a, R.id.TextStatus));
        // After 6400 ms of virtual time (8 × 800) airplane mode must be off again, with the
        // in-progress status.
        idle(8 * 800);
        assertEquals(0, sys(Settings.System.AIRPLANE_MODE_ON));
        assertEquals(a.getString(R.string.recovering), text(a, R.id.TextStatus));
        // The last status may be set off the main thread, so after another 12000 ms the test polls
        // for it instead of asserting at once.
        idle(15 * 800);
        String end = a.getString(R.string.recovering_end);
        await(() -> end.equals(text(a, R.id.TextStatus)));
    }

    @Test
    public void recoverRefusedWhileAirplaneOnThenStartsOnceOff() {
        Settings.System.putInt(cr, Settings.System.AIRPLANE_MODE_ON, 1);
        Activity a = Robolectric.buildActivity(RecoverSignalActivity.class).setup().get();
        a.findViewById(R.id.ButtonRecover).performClick();
        // While airplane mode is already on, the button only shows an error toast; the second
        // click, with the mode off, starts a recovery.
        assertEquals(a.getString(R.string.recovering_error), ShadowToast.getTextOfLatestToast());
        Settings.System.putInt(cr, Settings.System.AIRPLANE_MODE_ON, 0);
        a.findViewById(R.id.ButtonRecover).performClick();
        assertEquals(1, sys(Settings.System.AIRPLANE_MODE_ON));
        assertEquals(a.getString(R.string.recovering_start), text(a, R.id.TextStatus));
    }

    @Test
    public void networkRowsOpenSystemSettings() {
        String[] actions = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS};
        int[] rows = {R.id.LayoutWifi, R.id.LayoutBluetooth, R.id.LayoutLocation};
        // Registers a settings activity for each action in the shadow package manager, so that
        // each intent has a handler.
        for (String action : actions) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = "com.android.settings";
            ri.activityInfo.name = action;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), ri);
        }
        Activity a = Robolectric.buildActivity(NetworkActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(actions[i], next().getAction());
        }
    }

    /**
     * Runs r through DelayUtil's background path with an empty post-execute; the removal test uses
     * it to hold up DelayUtil's work and to mark a point in it.
     */
    private static void background(Runnable r) {
        DelayUtil.execute(new DelayUtil.BackgroundTask() {
            public boolean doInBackground() { r.run(); return true; }
            public void onPostExecute() { }
        });
    }

    /**
     * Builds a fresh row view for each position and matches its tag against the package name;
     * returns -1 when no row matches.
     */
    private static int rowOf(ListView list, String pkg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (pkg.equals(list.getAdapter().getView(i, null, list).getTag())) return i;
        }
        return -1;
    }

    @Test
    public void appListShowsUserAppsOpensDetailsAndDropsRemoved() throws Exception {
        String pkg = "com.example.userapp";
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        // The label is set directly, so the row should show "User App" as given.
        pi.applicationInfo.nonLocalizedLabel = new SpannedString("User App");
        shadowOf(app.getPackageManager()).installPackage(pi);
        Activity a = Robolectric.buildActivity(AppActivity.class).setup().get();
        ListView list = a.findViewById(R.id.ListApp);
        // The list fills in the background and is made visible later, so the test waits for both
        // conditions.
        await(() -> list.getVisibility() == View.VISIBLE && rowOf(list, pkg) >= 0);
        int row = rowOf(list, pkg);
        TextView label = list.getAdapter().getView(row, null, list).findViewById(R.id.TextApp);
        assertEquals("User App", label.getText().toString());
        // Clicking the row opens the system details screen for the package: for example the URI
        // package:com.example.userapp.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent i = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals(Uri.parse("package:" + pkg), i.getData());
        // gate blocks DelayUtil's work so the removal broadcast, delivered by idle(0), queues its
        // reload behind it; done is queued after the reload. Once done is acquired, the reload's
        // background part has run, yet the row is still there because the list changes only when
        // the main looper runs; await then drains the looper until the row is gone.
        Semaphore gate = new Semaphore(0), done = new Semaphore(0);
        background(gate::acquireUninterruptibly);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        idle(0);
        background(done::release);
        gate.release();
        done.acquire();
        assertEquals(row, rowOf(list, pkg));
        await(() -> rowOf(list, pkg) < 0);
    }

    @Test
    public void bannerFillsLayoutAd() {
        // The banner must be the last child of LayoutAd, with a height of 50 dp in pixels; at
        // density 1.5 that is 75 px.
        Activity a = Robolectric.buildActivity(NetworkActivity.class).setup().get();
        ViewGroup ad = a.findViewById(R.id.LayoutAd);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(ad.getChildCount() - 1) instanceof AdView);
        assertEquals(Math.round(50 * a.getResources().getDisplayMetrics().density), ad.getLayoutParams().height);
    }
}
