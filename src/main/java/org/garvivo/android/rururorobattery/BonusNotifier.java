/*
 * Posts one bonus notification that uses a custom layout with a title, a text and four images.
 * init creates the channel on API 26 and later, and it must run before updateBonus there, because
 * the builder posts to that channel id. The notification always uses the same id, so each new post
 * replaces the one already shown.
 */
package org.garvivo.android.rururorobattery;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.List;

/**
 * Posts the local push bonus notification showing four design images.
 */
public class BonusNotifier {
    private static final String CHANNEL_ID = "bonus";
    private static final int NOTIFICATION_ID = 1;

    /** 通知チャンネルを作成する（API 26 以上）。 */
    public static void init(Context context) {
        // Notification channels exist only from API 26, so older devices skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    /**
     * Tapping the notification opens MainActivity with the given action, which handleIntentAction
     * reads. images holds four drawable resource ids.
     */
    public static void updateBonus(Context context, String action, int titleRes, int textRes, List<Integer> images) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_bonus);
        views.setTextViewText(R.id.TextBonusTitle, context.getString(titleRes));
        views.setTextViewText(R.id.TextBonusText, context.getString(textRes));
        // images needs at least four entries. With fewer, this throws IndexOutOfBoundsException;
        // entries after the fourth are ignored.
        views.setImageViewResource(R.id.ImageBonus1, images.get(0));
        views.setImageViewResource(R.id.ImageBonus2, images.get(1));
        views.setImageViewResource(R.id.ImageBonus3, images.get(2));
        views.setImageViewResource(R.id.ImageBonus4, images.get(3));

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        // With request code 0 and FLAG_UPDATE_CURRENT, each call reuses the same PendingIntent and
        // overwrites its action. A notification already on screen then opens with the newest
        // action. API 31 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // Before API 26 the builder takes no channel id.
            builder = new Notification.Builder(context);
        }
        // Collapsed and expanded states share one RemoteViews, and auto-cancel removes the
        // notification when it is tapped.
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(titleRes))
                .setContentText(context.getString(textRes))
                .setCustomContentView(views)
                .setCustomBigContentView(views)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed, this replaces any bonus notification still shown instead of
        // adding another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
