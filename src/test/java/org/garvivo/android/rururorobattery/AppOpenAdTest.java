/*
 * Robolectric test for the app-open ad manager. It runs the startup initializers, sends an
 * activity to the background and checks that an ad became available. It then brings an activity to
 * the front, expects the ad to be used up, and checks that idling loads another.
 */
package org.garvivo.android.rururorobattery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.garvivo.android.rururorobattery.activity.PolicyActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {
    @Test
    public void loadsAndShowsOnForeground() {
        // Runs the androidx startup initializers registered under this authority, as would happen
        // when the app process starts.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class,
                "org.garvivo.android.rururorobattery.androidx-startup");
        ArtsOpenAdManager ads = ArtsOpenAdManager.getInstance();
        Robolectric.buildActivity(PolicyActivity.class).setup().pause().stop();
        // Advances virtual main-looper time by 800 ms so the pending load can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(ads.isAdAvailable());
        Robolectric.buildActivity(PolicyActivity.class).create().start();
        // Starting an activity in the foreground consumes the loaded ad.
        assertFalse(ads.isAdAvailable());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isAdAvailable());
    }
}
