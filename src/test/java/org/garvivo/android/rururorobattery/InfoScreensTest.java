/*
 * Tests the preference, info, home-setting and web screens. Preference toggles persist, and
 * vibration feedback follows them; clickVibrates reports whether the vibrator is running right
 * after a click. The info screen offers a share chooser, three view links and a licence dialog.
 * The home-setting screen opens a store link and a confirm dialog before the live wallpaper
 * chooser. WebActivity loads extra_url under the extra_url_title heading.
 */
package org.garvivo.android.rururorobattery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import java.time.Duration;
import org.garvivo.android.rururorobattery.activity.WebActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPrefs prefs = AppPrefs.getInstance();

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean clickVibrates(Activity a, int id) {
        // The clock is advanced one second before each click so that a vibration from an earlier
        // click is not still reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        return shadowOf((Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void prefTogglesPersistAndTakeEffect() {
        Activity a = Robolectric.buildActivity(PrefActivity.class).setup().get();
        // Starting with both settings on: the vibration toggle vibrates and turns vibration off;
        // the sound toggle then gives no vibration; turning vibration back on gives none either,
        // so that click reads the setting as it was before toggling; the final sound click
        // vibrates again.
        assertTrue(clickVibrates(a, R.id.ToggleVibration));
        assertFalse(prefs.isVibrationOn());
        assertFalse(clickVibrates(a, R.id.ToggleSound));
        assertFalse(prefs.isSoundOn());
        assertFalse(clickVibrates(a, R.id.ToggleVibration));
        assertTrue(prefs.isVibrationOn());
        assertTrue(clickVibrates(a, R.id.ToggleSound));
        assertTrue(prefs.isSoundOn());
        a.findViewById(R.id.LayoutPolicy).performClick();
        Intent i = next();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertNotNull(i.getStringExtra("extra_url"));
    }

    @Test
    public void infoLinksAndLicenceDialog() {
        Activity a = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // Sharing wraps an ACTION_SEND intent, whose text contains the app name, in an
        // ACTION_CHOOSER.
        a.findViewById(R.id.ImageShare).performClick();
        Intent i = next();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(a.getString(R.string.app_name)));
        // Each of the three buttons must open an ACTION_VIEW whose data contains the matching
        // fragment at the same index; the review link names this package.
        int[] ids = {R.id.ImageReview, R.id.ImageNews, R.id.ImageMoreApp};
        String[] parts = {"type=detail&val=" + a.getPackageName(), "facebook.com", "type=pub"};
        for (int k = 0; k < 3; k++) {
            a.findViewById(ids[k]).performClick();
            i = next();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertTrue(i.getDataString().contains(parts[k]));
        }
        a.findViewById(R.id.TextLisence).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The licence text is read as the first child of the back button's parent in the dialog
        // layout.
        TextView text = (TextView) ((ViewGroup) d.findViewById(R.id.ButtonBack).getParent()).getChildAt(0);
        assertEquals(a.getString(R.string.license_text), text.getText().toString());
        d.findViewById(R.id.ButtonBack).performClick();
        assertFalse(d.isShowing());
        // The back button dismisses only the dialog; the activity keeps running.
        assertFalse(a.isFinishing());
    }

    @Test
    public void homeSettingStoreLinkAndWallpaperChooser() {
        Activity a = Robolectric.buildActivity(HomeSettingActivity.class).setup().get();
        a.findViewById(R.id.ButtonMoreWallpaper).performClick();
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // More wallpaper opens the store details page of one wallpaper package through the market
        // scheme.
        assertTrue(i.getDataString().startsWith("market://details?id=org.garvivo.android.lululolowallpaper01"));
        a.findViewById(R.id.ButtonSetLWP).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Yes starts the live wallpaper chooser and dismisses the dialog; No dismisses it and
        // starts nothing.
        d.findViewById(R.id.ButtonYes).performClick();
        assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", next().getAction());
        assertFalse(d.isShowing());
        a.findViewById(R.id.ButtonSetLWP).performClick();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.ButtonNo).performClick();
        assertFalse(d.isShowing());
        assertNull(next());
    }

    @Test
    public void webScreenLoadsUrlUnderTitle() {
        Intent i = new Intent(app, WebActivity.class)
                .putExtra("extra_url", "https://vendor.example/page.html").putExtra("extra_url_title", "Page");
        Activity a = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        assertEquals("https://vendor.example/page.html", shadowOf((WebView) a.findViewById(R.id.WebContent)).getLastLoadedUrl());
        assertEquals("Page", ((TextView) a.findViewById(R.id.TextTitle)).getText().toString());
    }
}
