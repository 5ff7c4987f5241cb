/*
 * Static helpers for the status bar color, the device language, sharing a store link, opening
 * URLs, alarms and other apps, and reading the battery level. The launch helpers catch the failure
 * or check for null, so a missing target app leads to no action.
 */
package org.garvivo.android.rururorobattery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.AlarmClock;

import java.util.Locale;

/**
 * Small static helpers for locale, links, other apps and the battery level.
 */
public class LocaleHelper {

    /** ステータスバーの色を色リソースから設定する。 */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        // getColor(int, Theme) needs API 23 or later. A null theme resolves the plain color
        // resource.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes, null));
    }

    /** 端末の言語が日本語なら true を返す。 */
    public static boolean isJapanese() {
        // Compares only the language code, so ja_JP and any other Japanese region both match.
        return "ja".equals(Locale.getDefault().getLanguage());
    }

    /** アプリ名とストアのリンクを共有する。 */
    public static void shareApp(Activity activity) {
        String text = activity.getString(R.string.app_name) + "\n"
                + "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the send in a chooser with a null title always shows the app picker.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** URLをブラウザなどで開く。開けるアプリがなければ何もしない。 */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because the context may not be an Activity, for example a widget
            // or a service.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Reads the sticky battery broadcast and returns the level in percent, or 0 when there is none.
     */
    public static int getBatteryLevel(Context context) {
        // A null receiver registers nothing and only returns the current sticky battery intent, or
        // null when there is none yet.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return 0;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percent, for example 45 of 100 gives 45. A scale extra of 0 makes this throw
        // ArithmeticException.
        return level * 100 / scale;
    }

    /** アラーム一覧を開く。 */
    public static void openAlarm(Activity activity) {
        try {
            activity.startActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
        } catch (ActivityNotFoundException e) {
        }
    }

    /** 指定パッケージがインストール済みなら true を返す。 */
    public static boolean isInstalled(Context context, String pkg) {
        try {
            // Flag 0 asks for basic package info only. An unknown package throws
            // NameNotFoundException, which gives false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 指定パッケージのアプリを起動する。起動できない場合は何もしない。 */
    public static void launchApp(Context context, String pkg) {
        // Returns null when the package is missing or has no launcher activity, and then nothing
        // is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
