/*
 * Lets the user choose one of two home-screen widget providers in a dialog and asks the launcher
 * to pin the chosen one. Each dialog tile calls requestPinWidget, then clears the pin-badge
 * preference, hides the caller's view and closes the dialog. requestPinWidget registers a
 * PinWidgetReceiver for a package-specific action and passes the launcher an immutable broadcast
 * PendingIntent. The launcher sends that broadcast back on success, and the receiver shows a
 * toast.
 */
package org.garvivo.android.rururorobattery;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * ウィジェットをホーム画面にピンする機能
 */
public class ArtsPinAppWidgetUtils {
    //確認
    public static boolean isPinWidgetSupported() {
        // Pin requests need API 26 (Android O) or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    //ウィジェット追加リクエストを飛ばす
    private static void requestPinWidget(Context context, Class<? extends AppWidgetProvider> widget) {
        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);

        // Does nothing when the manager is missing or the launcher cannot pin, yet the tile click
        // still clears the badge and closes the dialog.
        if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported()) {
            ComponentName componentName = new ComponentName(context, widget);
            // Prefixed with this app's package name; the same string serves as the receiver's
            // filter action and the callback intent's action.
            String action = context.getPackageName() + ".ACTION_PIN_APP_WIDGET";

            //レシーバー登録
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and later, registration passes RECEIVER_NOT_EXPORTED, so other apps
                // cannot deliver this action to the receiver.
                context.registerReceiver(new PinWidgetReceiver(), new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                context.registerReceiver(new PinWidgetReceiver(), new IntentFilter(action));
            }

            //コールバック設定
            Intent intent = new Intent(context, PinWidgetReceiver.class);
            intent.setAction(action);
            // The intent is explicit, naming PinWidgetReceiver. FLAG_IMMUTABLE stops the launcher
            // from altering it, and with request code 0 repeated calls resolve to the same
            // PendingIntent.
            PendingIntent callbackIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            // No extras are passed. The launcher sends callbackIntent only once the widget has
            // actually been placed.
            appWidgetManager.requestPinAppWidget(componentName, null, callbackIntent);
        }
    }

    //ウィジェット追加リクエスト用のダイアログを表示する機能
    public static void showPinWidgetDialog(final Activity activity, final View hideView) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent because CustomDialog receives the view through setDialogView.
        final View dialogView = inflater.inflate(R.layout.dialog_select_pin_app_widget, null);

        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogView(dialogView);

        //widget 1
        dialogView.findViewById(R.id.LayoutWidget1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the application context ties the receiver registered in requestPinWidget
                // to the application, not to this activity.
                ArtsPinAppWidgetUtils.requestPinWidget(activity.getApplicationContext(), PesoWidgetProvider.class);

                //共通処理
                AppPrefs.getInstance().setShowPinAppWidgetBadge(false);
                // hideView must not be null. It is hidden and the badge flag cleared whether or
                // not pinning later succeeds.
                hideView.setVisibility(View.GONE);
                dialog.cancel();
            }
        });

        //widget 2
        dialogView.findViewById(R.id.LayoutWidget2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the first tile, but requesting the second provider.
                ArtsPinAppWidgetUtils.requestPinWidget(activity.getApplicationContext(), PesoWidgetProvider2.class);

                //共通処理
                AppPrefs.getInstance().setShowPinAppWidgetBadge(false);
                hideView.setVisibility(View.GONE);
                dialog.cancel();
            }
        });

        dialog.show();
    }

    public static class PinWidgetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs when the launcher fires the success callback after placing the widget.
            Toast.makeText(context, R.string.pin_app_widget_success, Toast.LENGTH_LONG).show();
        }
    }
}
