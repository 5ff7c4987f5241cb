/*
 * Runs a staged local push that offers bonus stamps, through a PendingIntent aimed at
 * LocalPushAlarmReceiver. updateLocalPush cancels the pending alarm and checks whether the saved
 * push stage is due. When it is, it advances the stage and shows a bonus notification, then arms a
 * new alarm 24 hours ahead. The shown bonus ids are stored as a comma-separated preference that
 * loadBonusIds parses back. The stage and the last gacha time live in AppPrefs.
 */
package org.garvivo.android.rururorobattery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.rururorobattery.receiver.LocalPushAlarmReceiver;

public class NotificationScheduler {

    public static void cancelAlarm(final Context context) {
        PendingIntent pendingIntent = createAlarmIntent(context);
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.cancel(pendingIntent);
    }

    // 保存済みのボーナスIDを取り出す
    public static List<Integer> loadBonusIds() {
        // Returns null unless the string splits into exactly four integers: "3,7,1,9" gives [3, 7,
        // 1, 9], while an empty string splits into one element and "3,x,1,9" fails to parse, both
        // giving null.
        List<Integer> ids = new ArrayList<>();
        String idString = AppPrefs.getInstance().getBonusIdString();
        String[] values = idString.split(",");
        if (4 != values.length) {
            return null;
        }
        for (int index = 0; index < 4; ++index) {
            try {
                int value = Integer.parseInt(values[index]);
                ids.add(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return null;
            }
        }
        return ids;
    }

    /**
     * Request code 0, the fixed action and the package give every call the same PendingIntent
     * identity, so cancelAlarm matches the alarm set by scheduleNextAlarm; FLAG_UPDATE_CURRENT
     * reuses that existing one.
     */
    public static PendingIntent createAlarmIntent(final Context context) {
        Intent intent = new Intent(context, LocalPushAlarmReceiver.class);
        intent.setAction("org.garvivo.android.rururorobattery.alarm.BOUNS_NOTIFICATION");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Counts days since the last gacha time, not since the last notification; Math.abs makes a
     * clock set backwards count too, and the long multiply keeps 28 days (2,419,200,000 ms) from
     * overflowing int.
     */
    private static boolean isDaysElapsed(final int days) {
        long lastGachaTime = AppPrefs.getInstance().getLastGachaTime();
        long currentTime = System.currentTimeMillis();
        long elapsedMillis = currentTime - lastGachaTime;
        return Math.abs(elapsedMillis) >= days * 86400000L;
    }

    public static void logDialogPush(final int stage) {
        AnalyticsTracker.getInstance().logEvent("dialog", "local_push_" + stage);
    }

    public static void logNotificationPush(final int stage) {
        AnalyticsTracker.getInstance().logEvent("notification", "local_push_" + stage);
    }

    private static void showBonusNotification(final Context context, final int titleResId, final int textResId) {
        // The four images are read by index 0 to 3, so pickBonusIds must return at least four ids
        // whenever it is not null. When it is null, nothing is saved, shown or logged.
        List<Integer> bonusIds = GachaManager.getInstance().pickBonusIds();
        if (null != bonusIds) {
            // Saved before posting, so loadBonusIds can read the same ids back when there are
            // exactly four.
            saveBonusIds(bonusIds);

            List<Integer> bonusImages = new ArrayList<>();
            bonusImages.add(GachaManager.getInstance().getImageResource(bonusIds.get(0)));
            bonusImages.add(GachaManager.getInstance().getImageResource(bonusIds.get(1)));
            bonusImages.add(GachaManager.getInstance().getImageResource(bonusIds.get(2)));
            bonusImages.add(GachaManager.getInstance().getImageResource(bonusIds.get(3)));

            // 通知を発行
            BonusNotifier.updateBonus(context, "action_local_push_bouns", titleResId, textResId, bonusImages);

            // Callers store the new stage before calling this, so the logged value is the stage
            // just reached.
            int stage = AppPrefs.getInstance().getPushStage();
            NotificationScheduler.logNotificationPush(stage);
        }
    }

    /**
     * Cancelling first leaves a single pending alarm, 24 hours from this call.
     */
    public static void rescheduleAlarm(final Context context) {
        cancelAlarm(context);
        scheduleNextAlarm(context);
    }

    // 段階に応じてローカル通知を発行し、次回のアラームを予約する
    public static void updateLocalPush(final Context context) {
        // アラーム設定
        cancelAlarm(context);

        // 通知発行処理
        int stage = AppPrefs.getInstance().getPushStage();
        // Stages run 0, 1, 3, 7, 14, 28, then 15 more each time (43, 58, ...); until the last
        // gacha is that many days old the stage is kept and only the alarm is re-armed.
        switch (stage) {
            case 0: {
                // 初回は1日目の通知を発行する
                AppPrefs.getInstance().setPushStage(1);

                // Stage 0 moves straight to 1 and shows the one-day text with no elapsed-time
                // check.
                showBonusNotification(context, R.string.notification_1day_title, R.string.notification_1day_text);
            }
            break;
            case 1: {
                // 3日経過
                if (isDaysElapsed(3)) {
                    // 前回の通知時刻との差が3日以上の場合
                    stage = 3;
                    AppPrefs.getInstance().setPushStage(stage);
                    showBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
                }
            }
            break;
            case 3: {
                // 7日経過
                if (isDaysElapsed(7)) {
                    stage = 7;
                    AppPrefs.getInstance().setPushStage(stage);
                    showBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
                }
            }
            break;
            case 7: {
                // 14日経過
                if (isDaysElapsed(14)) {
                    stage = 14;
                    AppPrefs.getInstance().setPushStage(stage);
                    showBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
                }
            }
            break;
            case 14: {
                // 28日経過
                if (isDaysElapsed(28)) {
                    stage = 28;
                    AppPrefs.getInstance().setPushStage(stage);
                    showBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
                }
            }
            break;
            default: {
                // 想定外の段階では次回アラームも予約しない
                if (stage < 28) {
                    // Returning here skips scheduleNextAlarm after cancelAlarm already ran, so no
                    // alarm stays pending.
                    return;
                }
                // 28日以降は15日ごと
                if (isDaysElapsed(stage+15)) {
                    // At stage 28 this needs 43 days since the last gacha; the stage then becomes
                    // 43 and the next target is 58.
                    stage += 15;
                    AppPrefs.getInstance().setPushStage(stage);
                    showBonusNotification(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
                }
            }
        }

        // 次回アラーム
        scheduleNextAlarm(context);
    }

    /**
     * Joins with no trailing comma, e.g. [3, 7, 1, 9] becomes "3,7,1,9"; an empty list stores an
     * empty string.
     */
    private static void saveBonusIds(final List<Integer> bonusIds) {
        int size = bonusIds.size();
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < size; ++index) {
            sb.append(bonusIds.get(index));
            if (index != size-1) {
                sb.append(",");
            }
        }
        AppPrefs.getInstance().setBonusIdString(sb.toString());
    }

    public static void scheduleNextAlarm(final Context context) {
        // 1000 * 60 * 60 * 24 is 86,400,000, which fits in int before it is added to the long
        // time.
        long triggerTime = System.currentTimeMillis() + 1000 * 60 * 60 * 24; // 24時間後
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.setAlarm(AlarmManager.RTC_WAKEUP, triggerTime, createAlarmIntent(context));
    }
}
