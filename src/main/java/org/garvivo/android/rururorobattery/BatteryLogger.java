package org.garvivo.android.rururorobattery;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 効果音を一括管理するシングルトンクラス
 */
public class BatteryLogger {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no lazy
	 * check.
	 */
	private static BatteryLogger instance = new BatteryLogger();

	protected BatteryLogger() {
        super();
	}

	public static synchronized BatteryLogger getInstance() {
		return instance;
	}

	// バッテリ残量の効果音
	private MediaPlayer batteryLvPlayer = null;
	// サクサク音
	private MediaPlayer sakusakuPlayer = null;
	private MediaPlayer gachaStartPlayer = null;
	private MediaPlayer gachaEndPlayer = null;
	private MediaPlayer gachaHitPlayer = null;
	private MediaPlayer gachaMissPlayer = null;

	/**
	 * Each player is stopped and released before being recreated, so calling this again replaces
	 * all six sounds. MediaPlayer.create returns null when it fails, and every play method checks
	 * for null first.
	 */
	public void loadSounds(final Context context) {
		if (batteryLvPlayer != null) {
            batteryLvPlayer.stop();
            batteryLvPlayer.release();
			batteryLvPlayer = null;
		}
		batteryLvPlayer = MediaPlayer.create(context, R.raw.battery_lv);

		if (sakusakuPlayer != null) {
			sakusakuPlayer.stop();
			sakusakuPlayer.release();
			sakusakuPlayer = null;
		}
		sakusakuPlayer = MediaPlayer.create(context, R.raw.sakusaku);

		if (gachaStartPlayer != null) {
			gachaStartPlayer.stop();
			gachaStartPlayer.release();
			gachaStartPlayer = null;
		}
		gachaStartPlayer = MediaPlayer.create(context, R.raw.gacha_start);

		if (gachaEndPlayer != null) {
			gachaEndPlayer.stop();
			gachaEndPlayer.release();
			gachaEndPlayer = null;
		}
		gachaEndPlayer = MediaPlayer.create(context, R.raw.gacha_end);

		if (gachaHitPlayer != null) {
			gachaHitPlayer.stop();
			gachaHitPlayer.release();
			gachaHitPlayer = null;
		}
		gachaHitPlayer = MediaPlayer.create(context, R.raw.gacha_hit);

		if (gachaMissPlayer != null) {
			gachaMissPlayer.stop();
			gachaMissPlayer.release();
			gachaMissPlayer = null;
		}
		gachaMissPlayer = MediaPlayer.create(context, R.raw.gacha_miss);
	}

    public void playBatteryLv() {
		if (batteryLvPlayer != null) {
			batteryLvPlayer.start();
		}
	}

	/**
	 * Two seconds after starting, the player is stopped, released and replaced with a fresh one.
	 * A stopped MediaPlayer cannot start again until it is prepared, so recreating it keeps the
	 * next call playable.
	 */
	public void playGachaEnd(final Context context) {
		if(gachaEndPlayer == null){
			return;
		}
		gachaEndPlayer.start();
		DelayUtil.postDelayed(new DelayUtil.DelayedAction() {
			@Override
			public void run() {
				gachaEndPlayer.stop();
				gachaEndPlayer.release();
				gachaEndPlayer = MediaPlayer.create(context, R.raw.gacha_end);
			}
		}, 2000L);
	}

	public void playGachaHit(final Context context) {
		if(gachaHitPlayer == null){
			return;
		}
		gachaHitPlayer.start();
		DelayUtil.postDelayed(new DelayUtil.DelayedAction() {
			@Override
			public void run() {
				gachaHitPlayer.stop();
				gachaHitPlayer.release();
				gachaHitPlayer = MediaPlayer.create(context, R.raw.gacha_hit);
			}
		}, 2000L);
	}

	public void playGachaStart() {
		if (gachaStartPlayer != null) {
			gachaStartPlayer.start();
		}
	}

	/**
	 * This only recreates the player when one already exists, so a failed load stays null instead
	 * of being retried here.
	 */
	public void reloadGachaStart(final Context context) {
		if (gachaStartPlayer != null) {
			gachaStartPlayer.stop();
			gachaStartPlayer.release();
			gachaStartPlayer = MediaPlayer.create(context, R.raw.gacha_start);
		}
	}
}
