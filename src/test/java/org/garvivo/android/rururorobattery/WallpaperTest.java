/*
 * Robolectric tests for the live wallpaper engine, with DelayUtil-free direct calls to its
 * lifecycle methods. shownEngine makes an engine with a 480×800 surface and makes it visible;
 * assertShows reads the engine's private wallpaperBitmap by reflection and traces it back to the
 * drawable it was scaled from. Two quick taps switch the image and store its index in AppPrefs,
 * and each engine reloads that stored index when it becomes visible again.
 */
package org.garvivo.android.rururorobattery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);

    private WallpaperService.Engine shownEngine() {
        WallpaperService.Engine e = service.onCreateEngine();
        e.onCreate(e.getSurfaceHolder());
        // Format 0, width 480, height 800: a portrait surface that the image is fitted to by
        // height.
        e.onSurfaceChanged(e.getSurfaceHolder(), 0, 480, 800);
        e.onVisibilityChanged(true);
        return e;
    }

    private void assertShows(WallpaperService.Engine e, int resId) {
        // Reflection reads private engine fields, so these names must match the engine's own
        // fields.
        Bitmap shown = ReflectionHelpers.getField(e, "wallpaperBitmap");
        assertEquals(800, shown.getHeight());
        // The height equals the surface height; 533 follows from the drawable's aspect ratio once
        // it is scaled to 800.
        assertEquals(533, shown.getWidth());
        // The shown bitmap's shadow links to the unscaled source, whose shadow records the
        // resource it was decoded from.
        assertEquals(resId, shadowOf(shadowOf(shown).getCreatedFromBitmap()).getCreatedFromResId());
    }

    private void tap(WallpaperService.Engine e) { e.onCommand(WallpaperManager.COMMAND_TAP, 10, 10, 0, null, false); }

    @Test
    public void drawsChosenImageAndDoubleTapSwitchesAndKeepsIt() throws Exception {
        WallpaperService.Engine e = shownEngine();
        assertShows(e, R.drawable.livewall01);
        tap(e);
        // A single tap changes nothing; the second quick tap moves the index from 0 to 1.
        assertEquals(0, AppPrefs.getInstance().getWallpaperIndex());
        tap(e);
        assertEquals(1, AppPrefs.getInstance().getWallpaperIndex());
        assertShows(e, R.drawable.livewall02);
        // A real 250 ms pause, so the next tap is not paired with the earlier one and the index
        // stays at 1.
        Thread.sleep(250);
        tap(e);
        assertEquals(1, AppPrefs.getInstance().getWallpaperIndex());
        // A new engine starts from the stored index and shows livewall02.
        assertShows(shownEngine(), R.drawable.livewall02);
    }

    @Test
    public void engineShowsImageStoredByAnotherEngineAfterItsOwnSwitch() {
        WallpaperService.Engine home = shownEngine();
        WallpaperService.Engine preview = shownEngine();
        tap(home);
        tap(home);
        // Becoming visible makes preview reload the index stored by home; preview's own double tap
        // then moves on from 1 to 0, and home picks that up next time it is shown.
        preview.onVisibilityChanged(true);
        assertShows(preview, R.drawable.livewall02);
        tap(preview);
        tap(preview);
        assertEquals(0, AppPrefs.getInstance().getWallpaperIndex());
        home.onVisibilityChanged(true);
        assertShows(home, R.drawable.livewall01);
    }

    @Test
    public void doubleTapAfterRotationFitsOffsetsToNewImage() {
        WallpaperService.Engine e = shownEngine();
        // Rotated to landscape 800×480: the image switched in after that is scaled to height 480,
        // with offsetX set to its width minus 800 and offsetY set to 0.
        e.onSurfaceChanged(e.getSurfaceHolder(), 0, 800, 480);
        tap(e);
        tap(e);
        Bitmap shown = ReflectionHelpers.getField(e, "wallpaperBitmap");
        assertEquals(480, shown.getHeight());
        assertEquals(shown.getWidth() - 800, (int) ReflectionHelpers.getField(e, "offsetX"));
        assertEquals(0, (int) ReflectionHelpers.getField(e, "offsetY"));
    }

    @Test
    public void scaleBitmapKeepsAspectRatio() {
        // The bitmap is scaled to the given height with the width in proportion: 1000×800 by a
        // factor of 2 gives 2000×1600, and 60×90 by a third gives 20×30; null input gives null.
        Bitmap wide = LiveWallpaperService.scaleBitmap(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888), 1600);
        assertEquals(2000, wide.getWidth());
        assertEquals(1600, wide.getHeight());
        Bitmap tall = LiveWallpaperService.scaleBitmap(Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888), 30);
        assertEquals(20, tall.getWidth());
        assertEquals(30, tall.getHeight());
        assertNull(LiveWallpaperService.scaleBitmap(null, 100));
    }
}
