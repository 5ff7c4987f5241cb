/*
 * Tests the star economy on MainActivity. Stars refill one per five minutes since the last update,
 * leftover time is carried in the star elapsed time, and the count is capped at four. The first
 * gacha click shows a guide without spending. Later clicks spend a star and start the gacha
 * screen, or warn when none are left. A video reward, once enough time has passed, refills the
 * stars to four. stars() seeds the prefs, resume() builds the activity once and afterwards re-runs
 * its resume logic through pause/resume, and shown() counts visible star images.
 */
package org.garvivo.android.rururorobattery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import org.garvivo.android.rururorobattery.activity.BatteryGachaActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StarsTest {
    private static final long MIN = 60_000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPrefs prefs = AppPrefs.getInstance();
    /**
     * Captured once per test instance, so every seeded time is an offset from the same instant.
     */
    private final long now = System.currentTimeMillis();
    private ActivityController<MainActivity> c;
    private MainActivity a;

    @Before
    public void agree() {
        prefs.setPolicyAgreed(true);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
    }

    private void stars(int count, long sinceUpdate, long elapsed) {
        prefs.setStarCount(count);
        prefs.setLastStarUpdateTime(now - sinceUpdate);
        prefs.setStarElapsedTime(elapsed);
    }

    private void resume() {
        if (c == null) {
            c = Robolectric.buildActivity(MainActivity.class).setup();
            a = c.get();
        } else {
            c.pause().resume();
        }
    }

    private int shown() {
        int[] ids = {R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4};
        int n = 0;
        for (int id : ids) n += a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        return n;
    }

    private View gacha() {
        return a.findViewById(R.id.ButtonGachaGame);
    }

    @Test
    public void refillFirstGuideSpendAndNotEnough() {
        // Zero stars and 5 min 1 s since the last update refill exactly one star on resume.
        stars(0, 5 * MIN + 1000, 0);
        resume();
        assertEquals(1, prefs.getStarCount());
        assertEquals(1, shown());
        // The first click shows the gacha_first guide, clears the first-gacha flag, keeps the star
        // and starts nothing; the second click spends the star and opens the gacha screen.
        gacha().performClick();
        assertEquals(a.getString(R.string.gacha_first), MainScreenTest.dialog());
        assertFalse(prefs.isFirstGacha());
        assertEquals(1, prefs.getStarCount());
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonClose).performClick();
        gacha().performClick();
        assertEquals(0, prefs.getStarCount());
        assertEquals(0, shown());
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryGachaActivity.class.getName(), i.getComponent().getClassName());
        gacha().performClick();
        assertEquals(a.getString(R.string.not_enough_star), MainScreenTest.dialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refillCarriesLeftoverAndStopsAtFour() {
        // Seven minutes give one star for the first five; the remaining two minutes are kept as
        // elapsed time, within 10 s for the clock running between now and resume.
        stars(0, 7 * MIN, 0);
        resume();
        assertEquals(1, prefs.getStarCount());
        long left = prefs.getStarElapsedTime();
        assertTrue("left " + left, left >= 2 * MIN && left < 2 * MIN + 10_000);
        // 12 min since the update plus 4 min carried over makes 16 min, worth 3 stars. 2 + 3 = 5
        // is capped at 4, and the leftover minute is dropped to 0.
        stars(2, 12 * MIN, 4 * MIN);
        resume();
        assertEquals(4, prefs.getStarCount());
        assertEquals(4, shown());
        assertEquals(0, prefs.getStarElapsedTime());
        // With the stars already full, nothing is added and the carried time is reset to 0.
        stars(4, 60 * MIN, 3 * MIN);
        resume();
        assertEquals(4, prefs.getStarCount());
        assertEquals(0, prefs.getStarElapsedTime());
    }

    @Test
    public void videoRewardAfterThreeHoursRefillsFour() {
        // The activity is built before the prefs are seeded; the next resume() applies the seeded
        // state through pause/resume.
        resume();
        stars(0, 0, 0);
        // The last reward is four hours back, beyond the three-hour gap the test name states.
        prefs.setLastRewardTime(now - 4 * 60 * MIN);
        resume();
        // Right after resume the button shows the disabled reward image and the stars are hidden;
        // only after the looper runs does it switch to the video-reward selector, so availability
        // is set by a posted task.
        assertEquals(R.drawable.btn_reward_disable, gacha().getTag());
        assertEquals(View.VISIBLE, a.findViewById(R.id.TextViedeoReward).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.LayoutStars).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.btn_video_reward_selector, gacha().getTag());
        // Claiming the reward refills to four stars without starting an activity; the next resume
        // shows the rewarded-message dialog.
        gacha().performClick();
        assertEquals(4, prefs.getStarCount());
        assertNull(shadowOf(app).getNextStartedActivity());
        resume();
        assertEquals(a.getString(R.string.reward_rewarded_meesage),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextMessage)).getText().toString());
        // With zero stars again just after a reward, the button goes back to the normal gacha
        // selector and the stars show, so no new reward is offered straight away.
        stars(0, 0, 0);
        resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.btn_gacha_game_selector, gacha().getTag());
        assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutStars).getVisibility());
    }
}
