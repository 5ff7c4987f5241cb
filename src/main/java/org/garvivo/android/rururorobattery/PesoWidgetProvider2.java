/*
 * Draws a second kind of home-screen widget with the same logic as PesoWidgetProvider, but with
 * the widget2 layout and an "is_big" flag of true. Each widget shows an image picked from its
 * stored design and the battery level, and tapping it opens MainActivity with the widget id in the
 * data URI. A BATTERY_CHANGED broadcast redraws every instance of this provider. PREF_CHANGED
 * redraws the single widget named in its extras, and onDeleted drops stored settings for removed
 * widgets.
 */
package org.garvivo.android.rururorobattery;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

public class PesoWidgetProvider2 extends AppWidgetProvider {

    /**
     * The widget id is appended to this base to give each widget's tap Intent its own data.
     */
    private static final Uri contentUri = Uri.parse("content://org.garvivo.android.rururorobattery");
    /**
     * Sent as "is_big"; true marks taps that come from this provider rather than
     * PesoWidgetProvider.
     */
    private static boolean isBig = true;

    private static void clearWidgetSettings(Context context, int appWidgetId) {
        AppPrefs.getInstance().removeWidget(appWidgetId);
    }

    /**
     * The ComponentName names this class, so only widgets of this provider are returned, and none
     * gives an empty array.
     */
    public static int[] getWidgetIds(Context context) {
        ComponentName myWidget = new ComponentName(context, PesoWidgetProvider2.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        return manager.getAppWidgetIds(myWidget);
    }

    /**
     * The level falls into one of four bands: 0–24, 25–49, 50–74, and everything else, including
     * negative values. Example: level 25 with stage 0 returns imageIds[0][1]. An out-of-range
     * stage makes the array access throw.
     */
    private static int getKumamonImage(int stage, int level) {
        if(level >= 0 && level <= 24) {
            return KumamonImages.imageIds[stage][0];
        } else if(level >= 25 && level <= 49) {
            return KumamonImages.imageIds[stage][1];
        } else if(level >= 50 && level <= 74) {
            return KumamonImages.imageIds[stage][2];
        } else {
            return KumamonImages.imageIds[stage][3];
        }
    }

    private static void updateWidget(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2);
        int stage = AppPrefs.getInstance().getWidgetDesign(appWidgetId);
        int level = BatteryState.level;
        views.setImageViewResource(R.id.ImageKumamon, getKumamonImage(stage, level));
        // With request code 0 on every tap, the per-widget data URI is what keeps PendingIntents
        // distinct, since their matching ignores extras.
        Uri uri = ContentUris.withAppendedId(contentUri, appWidgetId);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setData(uri);
        intent.putExtra("is_big", isBig);
        // Android 12 and later require an explicit mutability flag, and this one makes the intent
        // unchangeable by the launcher.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ImageKumamon, pending);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for(int appWidgetId: appWidgetIds) {
            // Removes each deleted widget's stored design through AppPrefs.
            clearWidgetSettings(context, appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if(TextUtils.equals(action, "org.garvivo.android.rururorobattery.action.BATTERY_CHANGED")) {
            // Only instances of this provider are redrawn here, even though the broadcast action
            // is the same one PesoWidgetProvider handles.
            int[] ids = getWidgetIds(context);
            for(int id: ids) {
                updateWidget(context, id);
            }
        } else if(TextUtils.equals(action, "org.garvivo.android.rururorobattery.action.PREF_CHANGED")) {
            Bundle bundle = intent.getExtras();
            // A missing extra yields INVALID_APPWIDGET_ID, which is still passed to updateWidget.
            int appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            updateWidget(context, appWidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for(int appWidgetId: appWidgetIds) {
            updateWidget(context, appWidgetId);
        }
    }

}
