/*
 * Robolectric tests for the home-screen widgets of two providers: PesoWidgetProvider with the
 * small layout and PesoWidgetProvider2 with the big one. The shadow widget manager creates the
 * widgets and renders their views; image reads which drawable the ImageKumamon view shows, which
 * should be KumamonImages.imageIds[design][band], where the design comes from AppPrefs for each
 * widget id and the band from the battery level. batteryChanged sets BatteryState.level and
 * redraws through BatteryUtil, and other tests reach the design screen and the pin dialog through
 * activities.
 */
package org.garvivo.android.rururorobattery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager awm = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager sawm = shadowOf(awm);
    private final AppPrefs prefs = AppPrefs.getInstance();

    private void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Looks up the image view in the view the shadow manager rendered for widget id.
     */
    private View kumamon(int id) { return sawm.getViewFor(id).findViewById(R.id.ImageKumamon); }

    private int image(int id) { return shadowOf(((ImageView) kumamon(id)).getDrawable()).getCreatedFromResId(); }

    /**
     * Sets the level, asks BatteryUtil to update all widgets, then drains the looper so the
     * providers receive the broadcasts and redraw.
     */
    private void batteryChanged(int level) { BatteryState.level = level; BatteryUtil.updateWidgets(app); idle(); }

    /**
     * A tap fires the widget's intent: MainActivity with the widget id in the data URI and is_big
     * set. The default !big makes the check fail if the extra is missing.
     */
    private void assertTap(int id, boolean big) {
        kumamon(id).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("content://org.garvivo.android.rururorobattery/" + id, i.getDataString());
        assertEquals(big, i.getBooleanExtra("is_big", !big));
    }

    private String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Takes the dialog's message as the first child of the layout that holds ButtonBack, so it
        // depends on that layout's order.
        return ((TextView) ((ViewGroup) d.findViewById(R.id.ButtonBack).getParent()).getChildAt(0)).getText().toString();
    }

    @Test
    public void widgetsDrawDesignAtLevelOpenMainRedrawAndForgetDesignOnDelete() {
        // Level 10 with the default design 0 gives band 0 for both widgets.
        BatteryState.level = 10;
        int small = sawm.createWidget(PesoWidgetProvider.class, R.layout.widget);
        int big = sawm.createWidget(PesoWidgetProvider2.class, R.layout.widget2);
        assertEquals(KumamonImages.imageIds[0][0], image(small));
        assertEquals(KumamonImages.imageIds[0][0], image(big));
        assertTap(small, false);
        assertTap(big, true);
        prefs.setWidgetDesign(small, 3);
        prefs.setWidgetDesign(big, 5);
        batteryChanged(60);
        // updateWidgets must send BATTERY_CHANGED to two distinct components, one for each
        // provider; at level 60 each widget redraws in band 2 of its own design.
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction().endsWith("BATTERY_CHANGED"))
                .map(Intent::getComponent).distinct().count());
        assertEquals(KumamonImages.imageIds[3][2], image(small));
        assertEquals(KumamonImages.imageIds[5][2], image(big));
        // Deleting the small widget resets its design to the default 0 and leaves the big widget's
        // 5 as it was.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, PesoWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, small));
        idle();
        assertEquals(0, prefs.getWidgetDesign(small));
        assertEquals(5, prefs.getWidgetDesign(big));
    }

    @Test
    public void widgetImageBandEdges() {
        int id = sawm.createWidget(PesoWidgetProvider2.class, R.layout.widget2);
        prefs.setWidgetDesign(id, 1);
        // Level and expected band in pairs: 0–24 gives 0, 25–49 gives 1, 50–74 gives 2, 75–100
        // gives 3, and the out-of-range -1 also gives 3.
        int[][] levelBand = {{0, 0}, {24, 0}, {25, 1}, {49, 1}, {50, 2}, {74, 2}, {75, 3}, {100, 3}, {-1, 3}};
        for (int[] lb : levelBand) {
            batteryChanged(lb[0]);
            assertEquals("level " + lb[0], KumamonImages.imageIds[1][lb[1]], image(id));
        }
    }

    @Test
    public void designScreenSavesUnlockedDesignAndRefusesLockedOne() {
        BatteryState.level = 30;
        int id = sawm.createWidget(PesoWidgetProvider2.class, R.layout.widget2);
        // After saveStamp(2), item 05 shows the key image and refuses with the locked message,
        // while item 03 can be picked.
        GachaManager.getInstance().saveStamp(2);
        WidgetDesginActivity a = Robolectric.buildActivity(WidgetDesginActivity.class, new Intent(app, WidgetDesginActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("is_big", true)).setup().get();
        ImageView locked = a.findViewById(R.id.ImageWidgetItem05);
        assertEquals(R.drawable.img_wgt_key, shadowOf(locked.getDrawable()).getCreatedFromResId());
        // Item 03 stores design 2, so the item numbers are one above the design indexes; at level
        // 30 the widget then shows band 1 of design 2.
        a.findViewById(R.id.LayoutWidgetItem03).performClick();
        idle();
        assertEquals(2, prefs.getWidgetDesign(id));
        assertEquals(KumamonImages.imageIds[2][1], image(id));
        a.findViewById(R.id.LayoutWidgetItem05).performClick();
        assertEquals(app.getString(R.string.widget_locked), dialogText());
        assertEquals(2, prefs.getWidgetDesign(id));
    }

    @Test
    public void designScreenWithoutWidgetIdShowsError() {
        // With no widget id in the intent, any choice shows the error dialog.
        WidgetDesginActivity a = Robolectric.buildActivity(WidgetDesginActivity.class).setup().get();
        a.findViewById(R.id.LayoutWidgetItem01).performClick();
        assertEquals(app.getString(R.string.widget_error), dialogText());
    }

    @Test
    public void pinDialogRequestsSmallAndLargeWidgetsAndHidesBadge() {
        prefs.setPolicyAgreed(true);
        // With pinning supported, the badge shows at first; each dialog choice must pin one widget
        // of the matching provider.
        sawm.setRequestPinAppWidgetSupported(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View badge = a.findViewById(R.id.ImageBadgePinAppWidget);
        assertEquals(View.VISIBLE, badge.getVisibility());
        Class<?>[] providers = {PesoWidgetProvider.class, PesoWidgetProvider2.class};
        int[] choices = {R.id.LayoutWidget1, R.id.LayoutWidget2};
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.LayoutPinAppWidget).performClick();
            ShadowDialog.getLatestDialog().findViewById(choices[i]).performClick();
            idle();
            assertEquals(1, awm.getAppWidgetIds(new ComponentName(app, providers[i])).length);
        }
        // After the pins, both the badge and its stored flag are cleared, and the success toast is
        // shown.
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(prefs.isShowPinAppWidgetBadge());
        assertEquals(app.getString(R.string.pin_app_widget_success), ShadowToast.getTextOfLatestToast());
    }
}
