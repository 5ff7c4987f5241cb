/*
 * Wraps one private SharedPreferences file named "app_prefs" with a typed getter and setter for
 * each setting. init must run before any other method, because the field stays null until then.
 * Every setter goes through a helper that opens an editor and calls apply(). Defaults differ by
 * key: vibration, sound, first gacha and the pin badge default to true, the star count to 4, and
 * the rest to 0, false or an empty string. Per-widget designs and per-stamp flags use keys built
 * by appending a number to a fixed prefix.
 */
package org.garvivo.android.rururorobattery;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリの設定値を SharedPreferences に保存するシングルトンクラス
 */
public class AppPrefs {
    private static AppPrefs instance = new AppPrefs();

    /**
     * Null until init runs, so any getter or setter called before that throws
     * NullPointerException.
     */
    private SharedPreferences prefs = null;

    protected AppPrefs() {
        super();
    }

    public static synchronized AppPrefs getInstance() {
        return instance;
    }

    /** Binds (or rebinds) the instance to the app's preference file. */
    public void init(Context context) {
        // A second call only replaces the reference. The same file name opens the same stored
        // values.
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    private void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background, but reads through the same SharedPreferences
        // see the new value at once.
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public long getFirstLaunchTime() {
        // 0 means no launch time has been stored yet.
        return prefs.getLong("first_launch_time", 0);
    }

    public void setFirstLaunchTime(long time) {
        putLong("first_launch_time", time);
    }

    public boolean isPolicyAgreed() {
        return prefs.getBoolean("policy_agreed", false);
    }

    public void setPolicyAgreed(boolean agreed) {
        putBoolean("policy_agreed", agreed);
    }

    public boolean isVibrationOn() {
        return prefs.getBoolean("vibration_on", true);
    }

    public void setVibrationOn(boolean on) {
        putBoolean("vibration_on", on);
    }

    public boolean isSoundOn() {
        return prefs.getBoolean("sound_on", true);
    }

    public void setSoundOn(boolean on) {
        putBoolean("sound_on", on);
    }

    public int getBatteryLevel() {
        return prefs.getInt("battery_level", 0);
    }

    public void setBatteryLevel(int level) {
        putInt("battery_level", level);
    }

    public int getStarCount() {
        // With nothing stored, the count starts at 4 rather than 0.
        return prefs.getInt("star_count", 4);
    }

    public void setStarCount(int count) {
        putInt("star_count", count);
    }

    public long getStarElapsedTime() {
        // 0 when nothing has been stored yet.
        return prefs.getLong("star_elapsed_time", 0);
    }

    public void setStarElapsedTime(long time) {
        putLong("star_elapsed_time", time);
    }

    public long getLastStarUpdateTime() {
        return prefs.getLong("last_star_update_time", 0);
    }

    public void setLastStarUpdateTime(long time) {
        putLong("last_star_update_time", time);
    }

    public long getLastGachaTime() {
        return prefs.getLong("last_gacha_time", 0);
    }

    public void setLastGachaTime(long time) {
        putLong("last_gacha_time", time);
    }

    public long getLastRewardTime() {
        return prefs.getLong("last_reward_time", 0);
    }

    public void setLastRewardTime(long time) {
        putLong("last_reward_time", time);
    }

    public boolean isFirstGacha() {
        return prefs.getBoolean("first_gacha", true);
    }

    public void setFirstGacha(boolean first) {
        putBoolean("first_gacha", first);
    }

    public boolean isShowNewIcon() {
        return prefs.getBoolean("show_new_icon", false);
    }

    public void setShowNewIcon(boolean show) {
        putBoolean("show_new_icon", show);
    }

    public boolean isShowPinAppWidgetBadge() {
        return prefs.getBoolean("show_pin_app_widget_badge", true);
    }

    public void setShowPinAppWidgetBadge(boolean show) {
        putBoolean("show_pin_app_widget_badge", show);
    }

    public int getPushStage() {
        return prefs.getInt("push_stage", 0);
    }

    public void setPushStage(int stage) {
        putInt("push_stage", stage);
    }

    public String getBonusIdString() {
        // Returns an empty string when no bonus ids have been saved.
        return prefs.getString("bonus_ids", "");
    }

    public void setBonusIdString(String ids) {
        putString("bonus_ids", ids);
    }

    public int getWallpaperIndex() {
        return prefs.getInt("wallpaper_index", 0);
    }

    public void setWallpaperIndex(int index) {
        putInt("wallpaper_index", index);
    }

    /** ウィジェットごとのデザイン番号。未設定は 0（既定のデザイン）。 */
    public int getWidgetDesign(int appWidgetId) {
        // The key holds the widget id, so widget 12 reads "widget_design_12". Each widget instance
        // keeps its own design.
        return prefs.getInt("widget_design_" + appWidgetId, 0);
    }

    public void setWidgetDesign(int appWidgetId, int design) {
        putInt("widget_design_" + appWidgetId, design);
    }

    public void removeWidget(int appWidgetId) {
        // Deletes the key, so if this widget id is read again it gets the default design 0.
        prefs.edit().remove("widget_design_" + appWidgetId).apply();
    }

    /** ガチャで獲得したスタンプ（デザイン番号）。 */
    public boolean hasStamp(int index) {
        // The key is "stamp_" plus the design number, for example "stamp_5".
        return prefs.getBoolean("stamp_" + index, false);
    }

    public void setStamp(int index) {
        // Only ever stores true. No method here takes a stamp back.
        putBoolean("stamp_" + index, true);
    }

    public void saveReferrer(String referrer) {
        putString("referrer", referrer);
    }
}
