/*
 * Draws home-screen widgets that show one image, chosen from the widget's stored design and the
 * current battery level. Tapping the image opens MainActivity with the widget id in the data URI
 * and an "is_big" flag. The widget host calls onUpdate for placed widgets. The app's
 * BATTERY_CHANGED broadcast redraws every widget of this provider, while PREF_CHANGED redraws only
 * the widget named in its extras. Stored design settings are removed through AppPrefs when a
 * widget is deleted.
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

public class PesoWidgetProvider extends AppWidgetProvider {

    /**
     * The widget id is appended to this base so each widget's tap Intent carries its own data URI.
     */
    private static final Uri contentUri = Uri.parse("content://org.garvivo.android.rururorobattery");
    /**
     * Passed as the "is_big" extra; false here and true in PesoWidgetProvider2, so MainActivity
     * can tell the two providers' taps apart.
     */
    private static boolean isBig = false;

    private static void clearWidgetSettings(Context context, int appWidgetId) {
        AppPrefs.getInstance().removeWidget(appWidgetId);
    }

    /**
     * Asks AppWidgetManager for every widget instance bound to this provider class; the array is
     * empty when none is placed.
     */
    public static int[] getWidgetIds(Context context) {
        ComponentName myWidget = new ComponentName(context, PesoWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        return manager.getAppWidgetIds(myWidget);
    }

    /**
     * Picks one of four columns of the design's row by level: 0–24 gives column 0, 25–49 gives 1,
     * 50–74 gives 2, anything else (75 and up, and also negative levels) gives 3. Example: stage 2
     * at level 60 returns imageIds[2][2]. stage must be a valid row index, or the array access
     * throws.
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
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        int stage = AppPrefs.getInstance().getWidgetDesign(appWidgetId);
        int level = BatteryState.level;
        views.setImageViewResource(R.id.ImageKumamon, getKumamonImage(stage, level));
        // For example, id 17 yields the base URI plus "/17". All taps use request code 0, and
        // PendingIntent matching ignores extras but compares data, so the distinct URI keeps each
        // widget from sharing one PendingIntent.
        Uri uri = ContentUris.withAppendedId(contentUri, appWidgetId);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setData(uri);
        intent.putExtra("is_big", isBig);
        // FLAG_IMMUTABLE fixes the intent's contents and states the mutability that Android 12 and
        // later require on every PendingIntent.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ImageKumamon, pending);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Each deleted id has its stored design cleared, so settings for removed widgets do not
        // accumulate.
        for(int appWidgetId: appWidgetIds) {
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
            // Redraws every instance, and each one reads BatteryState.level at the moment of its
            // redraw.
            int[] ids = getWidgetIds(context);
            for(int id: ids) {
                updateWidget(context, id);
            }
        } else if(TextUtils.equals(action, "org.garvivo.android.rururorobattery.action.PREF_CHANGED")) {
            Bundle bundle = intent.getExtras();
            // When the extra is absent, INVALID_APPWIDGET_ID is passed on to updateWidget
            // unchanged.
            int appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            updateWidget(context, appWidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The host supplies only the ids it wants refreshed, which need not be every placed
        // instance.
        for(int appWidgetId: appWidgetIds) {
            updateWidget(context, appWidgetId);
        }
    }

}
