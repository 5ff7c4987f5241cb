/*
 * Tests MainActivity with the policy agreed and notification permission granted. Battery
 * broadcasts drive the digit images, the character stage and the charging badge. Touching the
 * character swaps its image and plays a sound when sound is on. Intent actions route to other
 * screens or dialogs. Companion-app buttons launch an installed app or offer its store page, and
 * the privacy row opens WebActivity. dialog() is static so that StarsTest can reuse it.
 */
package org.garvivo.android.rururorobattery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.garvivo.android.rururorobattery.activity.BatteryGachaActivity;
import org.garvivo.android.rururorobattery.activity.WebActivity;
import org.garvivo.android.rururorobattery.calc.Calculator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> c;
    private MainActivity a;

    @Before
    public void agree() {
        AppPrefs.getInstance().setPolicyAgreed(true);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
    }

    private void launch(Intent i) {
        // setup() runs create, start and resume; the controller is kept so that tests can deliver
        // later intents through c.newIntent.
        c = Robolectric.buildActivity(MainActivity.class, i).setup();
        a = c.get();
    }

    private void battery(int level, int status) {
        // The level is sent doubled against a scale of 200, so the percentage equals the argument:
        // for example 24 is sent as 48/200 = 24 %. The broadcast is sticky so that a receiver
        // registered later still gets it, and idling delivers it to the activity.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level * 2)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int img(int id) {
        ImageView v = (ImageView) a.findViewById(id);
        // A hidden image counts as 0, which is why the table uses 0 for digits that must not show.
        return v.getVisibility() == View.VISIBLE ? shadowOf(v.getDrawable()).getCreatedFromResId() : 0;
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The first text of the dialog in front, or null when none shows. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        // Assumes the dialog layout's root ViewGroup holds the message TextView as its first
        // child.
        ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    @Test
    public void batteryLevelDigitsStageAndChargeBadge() {
        battery(7, BatteryManager.BATTERY_STATUS_CHARGING);
        launch(null);
        // The hundreds digit shows only at 100, and the tens digit is hidden below 10. The
        // character stage steps at 25, 50 and 75: 24 gives stage 1, 25 and 49 give stage 2, 50 and
        // 74 give stage 3, 75 and 100 give stage 4.
        int[][] cases = { // level, 100, 10, 1, character
                {7, 0, 0, R.drawable.w_7, R.drawable.vtkuma_1_1_tv},
                {24, 0, R.drawable.w_2, R.drawable.w_4, R.drawable.vtkuma_1_1_tv},
                {25, 0, R.drawable.w_2, R.drawable.w_5, R.drawable.vtkuma_2_1_tv},
                {49, 0, R.drawable.w_4, R.drawable.w_9, R.drawable.vtkuma_2_1_tv},
                {50, 0, R.drawable.w_5, R.drawable.w_0, R.drawable.vtkuma_3_1_tv},
                {74, 0, R.drawable.w_7, R.drawable.w_4, R.drawable.vtkuma_3_1_tv},
                {75, 0, R.drawable.w_7, R.drawable.w_5, R.drawable.vtkuma_4_1_tv},
                {100, R.drawable.w_1, R.drawable.w_0, R.drawable.w_0, R.drawable.vtkuma_4_1_tv}};
        for (int[] k : cases) {
            // The first row reuses the level-7 charging state set before launch; every other row
            // is discharging, so the badge shows only for level 7.
            if (k[0] != 7) battery(k[0], BatteryManager.BATTERY_STATUS_DISCHARGING);
            assertEquals("level " + k[0], k[1], img(R.id.ImageNumber100));
            assertEquals("level " + k[0], k[2], img(R.id.ImageNumber10));
            assertEquals("level " + k[0], k[3], img(R.id.ImageNumber1));
            assertEquals("level " + k[0], k[4], img(R.id.ImageKumamon));
            assertEquals(k[0] == 7 ? R.drawable.stage_charging_en : 0, img(R.id.ImageChargeing));
        }
    }

    @Test
    public void touchShowsPressedImageAndPlaysSoundWhenOn() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        BatteryLogger.getInstance().loadSounds(app);
        // Level 60 falls in stage 3 (50–74), so pressing shows vtkuma_3_2_tv and releasing returns
        // to vtkuma_3_1_tv.
        battery(60, 0);
        launch(null);
        View kuma = a.findViewById(R.id.ImageKumamon);
        // The sound setting is changed after launch and read at touch time: the first loaded
        // player stays silent while sound is off and plays once it is turned on.
        AppPrefs.getInstance().setSoundOn(false);
        kuma.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(R.drawable.vtkuma_3_2_tv, img(R.id.ImageKumamon));
        assertFalse(players.get(0).isPlaying());
        kuma.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(R.drawable.vtkuma_3_1_tv, img(R.id.ImageKumamon));
        AppPrefs.getInstance().setSoundOn(true);
        kuma.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void intentActionsRoute() {
        AppPrefs.getInstance().setFirstGacha(false);
        // The star update time is set to now so that resuming adds no time-based stars (StarsTest
        // shows a refill after five minutes).
        AppPrefs.getInstance().setLastStarUpdateTime(System.currentTimeMillis());
        launch(new Intent("action_gacha_battery_charge"));
        assertEquals(BatteryGachaActivity.class.getName(), next().getComponent().getClassName());
        String[] gacha = {"action_quick_gacha", "action_quick_gacha_badge"};
        for (String act : gacha) {
            c.newIntent(new Intent(act));
            assertEquals(BatteryGachaActivity.class.getName(), next().getComponent().getClassName());
        }
        // After the three gacha routes each start BatteryGachaActivity, one star remains; with
        // zero stars, quick gacha starts nothing and shows no dialog.
        assertEquals(1, AppPrefs.getInstance().getStarCount());
        AppPrefs.getInstance().setStarCount(0);
        c.newIntent(new Intent("action_quick_gacha"));
        assertNull(next());
        assertNull(dialog());
        c.newIntent(new Intent("action_pref_battery_charge"));
        assertEquals(PrefActivity.class.getName(), next().getComponent().getClassName());
        c.newIntent(new Intent("action_quick_alarm"));
        // Quick alarm opens the system alarm list by its action string.
        assertEquals("android.intent.action.SHOW_ALARMS", next().getAction());
        c.newIntent(new Intent("action_quick_calc"));
        assertEquals(Calculator.class.getName(), next().getComponent().getClassName());
        c.newIntent(new Intent("action_upgrade_notify"));
        // The upgrade notice is closed with ButtonClose. Quick memo then shows the install prompt,
        // because the memo app is not registered in this test.
        assertEquals(a.getString(R.string.upgrade_text), dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonClose).performClick();
        assertNull(dialog());
        c.newIntent(new Intent("action_quick_memo"));
        assertEquals(a.getString(R.string.install_memo), dialog());
    }

    @Test
    public void calcButtonOpensCalculator() {
        launch(null);
        a.findViewById(R.id.ButtonCalc).performClick();
        assertEquals(Calculator.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void sisterAppLaunchedWhenInstalledElseStorePage() {
        // A launcher activity for this package is registered in the shadow package manager so that
        // the search button treats the app as installed. The memo app is not registered, so its
        // button shows the install dialog, and Yes opens its store page with a referrer parameter.
        String pkg = "jp.yamato_mov.searchpesosimple";
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(cn);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, f);
        launch(null);
        a.findViewById(R.id.ButtonSearch).performClick();
        assertEquals(cn, next().getComponent());
        assertNull(dialog());
        a.findViewById(R.id.ButtonMemo).performClick();
        assertNull(next());
        assertEquals(a.getString(R.string.install_memo), dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonYes).performClick();
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.garvivo.android.memolululolo&referrer=battery_memo", store.getDataString());
        assertNull(dialog());
    }

    @Test
    public void privacyRowOpensWebPage() {
        launch(null);
        a.findViewById(R.id.LayoutUserData).performClick();
        Intent i = next();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        // The privacy row passes both the page URL and its title as extras.
        assertEquals("https://policy.example/privacy/userdata_policy_en.html", i.getStringExtra("extra_url"));
        assertEquals(a.getString(R.string.userdate_policy), i.getStringExtra("extra_url_title"));
    }
}
