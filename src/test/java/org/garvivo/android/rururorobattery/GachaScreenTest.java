/*
 * Tests draws on BatteryGachaActivity. After three seconds of looper time the draw layout hides
 * and the end layout shows a hit or miss message. A hit unlocks exactly one stamp, stores it and
 * sets the new-icon flag that MainActivity then shows; with every stamp unlocked the draw misses.
 * Every MediaPlayer built after BatteryLogger.loadSounds is recorded so that players replaced
 * during a draw can be checked as released. A separate test covers the hint that leads to
 * notification settings when notifications are off.
 */
package org.garvivo.android.rururorobattery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.garvivo.android.rururorobattery.activity.BatteryGachaActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GachaScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GachaManager gm = GachaManager.getInstance();
    /**
     * Filled by the create listener with every MediaPlayer constructed during the test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    private Activity draw() {
        Activity a = Robolectric.buildActivity(BatteryGachaActivity.class).setup().get();
        // Advancing three seconds lets the delayed draw result be posted before the layouts are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, a.findViewById(R.id.LayoutGacha).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutGachaEnd).getVisibility());
        return a;
    }

    @Before
    public void trackSounds() {
        // Each data source is given a 100 ms duration so shadow players can be prepared. The
        // create listener records them before the sounds are loaded.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        BatteryLogger.getInstance().loadSounds(app);
    }

    private void assertReplacedPlayersReleased() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the draw settles, exactly six recorded players must be outside the END state; any
        // others created along the way must have been released.
        assertEquals(6, players.stream().filter(p -> shadowOf(p).getState() != ShadowMediaPlayer.State.END).count());
    }

    private static String msg(Activity a) {
        return ((TextView) a.findViewById(R.id.TextMsg)).getText().toString();
    }

    @Test
    public void hitKeepsStampAndShowsIt() {
        Activity a = draw();
        // The draw is random, so it is repeated up to 100 times until the hit message appears;
        // each non-hit must show the miss message.
        for (int n = 0; n < 100 && !msg(a).equals(app.getString(R.string.gacha_hit)); n++) {
            assertEquals(app.getString(R.string.gacha_miss), msg(a));
            a = draw();
        }
        int won = -1;
        // Scans indexes from 1 upward and asserts that at most one is unlocked; won ends as that
        // index.
        for (int i = 1; i < KumamonImages.imageIds.length; i++) {
            if (gm.isUnlocked(i)) {
                assertEquals(-1, won);
                won = i;
            }
        }
        assertTrue(AppPrefs.getInstance().hasStamp(won));
        assertReplacedPlayersReleased();
        assertTrue(AppPrefs.getInstance().isShowNewIcon());
        ImageView stamp = a.findViewById(R.id.ImageGetStamp);
        assertEquals(View.VISIBLE, stamp.getVisibility());
        assertEquals(gm.getImageResource(won), shadowOf(stamp.getDrawable()).getCreatedFromResId());
        // The policy is agreed so that MainActivity stays open and can show the new icon set by
        // the hit.
        AppPrefs.getInstance().setPolicyAgreed(true);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ImageNewIcon2).getVisibility());
    }

    @Test
    public void missWhenAllUnlocked() {
        // Saving every index leaves nothing to win, so the draw must miss and set no new-icon
        // flag.
        for (int i = 0; i < KumamonImages.imageIds.length; i++) gm.saveStamp(i);
        Activity a = draw();
        assertEquals(app.getString(R.string.gacha_miss), msg(a));
        assertEquals(View.GONE, a.findViewById(R.id.ImageGetStamp).getVisibility());
        assertFalse(AppPrefs.getInstance().isShowNewIcon());
        assertReplacedPlayersReleased();
    }

    @Test
    public void hintPointsToNotificationSettings() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications disabled the hint shows. Clicking it opens the app notification
        // settings for this package. Re-enabling notifications and running pause/resume hides it,
        // so visibility is re-evaluated on resume.
        shadowOf(nm).setNotificationsEnabled(false);
        ActivityController<BatteryGachaActivity> c = Robolectric.buildActivity(BatteryGachaActivity.class).setup();
        View hint = c.get().findViewById(R.id.LayoutHint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(app.getString(R.string.hint_notification),
                ((TextView) c.get().findViewById(R.id.text_hint)).getText().toString());
        hint.performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, i.getAction());
        assertEquals(app.getPackageName(), i.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        shadowOf(nm).setNotificationsEnabled(true);
        c.pause().resume();
        assertEquals(View.GONE, hint.getVisibility());
    }
}
