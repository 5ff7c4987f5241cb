/*
 * Runs one gacha draw. On creation it starts the gacha animation and, when sound is on, the start
 * sound. When the animation ends it draws a lot through GachaManager, where -1 means a miss, plays
 * the matching sound and swaps the gacha layout for the result layout. A hit is saved as a stamp
 * and sets the new-item flag. A hint bar, refreshed on every resume, points to notification
 * permission first and alarm scheduling second.
 */
package org.garvivo.android.rururorobattery.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.rururorobattery.AppPrefs;
import org.garvivo.android.rururorobattery.BatteryLogger;
import org.garvivo.android.rururorobattery.GachaAnimImageView;
import org.garvivo.android.rururorobattery.GachaManager;
import org.garvivo.android.rururorobattery.NotificationPermissionChecker;
import org.garvivo.android.rururorobattery.R;
import org.garvivo.android.rururorobattery.StatusBarStyler;

public class BatteryGachaActivity extends Activity {

	/**
	 * Only applies StatusBarStyler to this activity.
	 */
	private void initAdBanner() {
		new StatusBarStyler(this).apply();
	}

	private void showGachaMiss() {
		View layoutGacha = findViewById(R.id.LayoutGacha);
		layoutGacha.setVisibility(View.GONE);
		View layoutResult = findViewById(R.id.LayoutGachaEnd);
		layoutResult.setVisibility(View.VISIBLE);

		TextView textMsg = (TextView)findViewById(R.id.TextMsg);
		textMsg.setText(R.string.gacha_miss);

		// A miss shows no stamp image.
		ImageView imageGetStamp = (ImageView)findViewById(R.id.ImageGetStamp);
		imageGetStamp.setVisibility(View.GONE);
	}

	private void showGachaResult(final int win) {
		View layoutGacha = findViewById(R.id.LayoutGacha);
		layoutGacha.setVisibility(View.GONE);
		View layoutResult = findViewById(R.id.LayoutGachaEnd);
		layoutResult.setVisibility(View.VISIBLE);

		// The same win value selects both the stamp text and the stamp image in GachaManager.
		int stringResId = GachaManager.getInstance().getStampTextRes(win);
		String result = getString(stringResId);

		TextView textMsg = (TextView)findViewById(R.id.TextMsg);
		textMsg.setText(result);

		int imageResId = GachaManager.getInstance().getImageResource(win);
		ImageView imageGetStamp = (ImageView)findViewById(R.id.ImageGetStamp);
		imageGetStamp.setImageResource(imageResId);
	}

	private void initViews() {
		setContentView(R.layout.activity_gacha);

		View backView = findViewById(R.id.ImageBack);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				finish();
			}
		});

		GachaAnimImageView gachaAnimView = (GachaAnimImageView)findViewById(R.id.GachaAnimView);
		gachaAnimView.setOnListener(new GachaAnimImageView.AnimationEndListener() {
			@Override
			public void onAnimationEnd() {
				boolean soundEnabled = AppPrefs.getInstance().isSoundOn();

				if (soundEnabled) {
					// The start sound has played by now, so its player is recreated for the next
					// draw; a stopped player could not start again.
					BatteryLogger.getInstance().reloadGachaStart(getApplicationContext());
				}

				// ガチャ抽選
				final int win = GachaManager.getInstance().drawLot();
				// -1 is the miss value from drawLot; any other value is treated as a stamp id.
				if (-1 == win) {
					if (soundEnabled) {
						BatteryLogger.getInstance().playGachaEnd(getApplicationContext());
					}
					showGachaMiss();
				}
				else {
					if (soundEnabled) {
						BatteryLogger.getInstance().playGachaHit(getApplicationContext());
					}
					GachaManager.getInstance().saveStamp(win);
					// 獲得記録あり
					AppPrefs.getInstance().setShowNewIcon(true);
					// 結果表示
					showGachaResult(win);
				}
			}
		});
		gachaAnimView.startAnimation();

		if (AppPrefs.getInstance().isSoundOn()) {
			BatteryLogger.getInstance().playGachaStart();
		}

		findViewById(R.id.LayoutHint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the settings screen for whichever check fails first, matching the hint
				// text that onResume picked.
				if (!NotificationPermissionChecker.isEnabled(getApplicationContext())) {
					NotificationPermissionChecker.openNotificationSettings(getApplicationContext());
				} else if (!NotificationPermissionChecker.canScheduleAlarms(BatteryGachaActivity.this)) {
					NotificationPermissionChecker.openAlarmSettings(getApplicationContext());
				}
			}
		});
	}

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		initViews();
		initAdBanner();
		super.onCreate(pSavedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so returning from a settings screen updates or hides the hint.
		if (!NotificationPermissionChecker.isEnabled(getApplicationContext())) {
			findViewById(R.id.LayoutHint).setVisibility(View.VISIBLE);
			TextView textHint = (TextView)findViewById(R.id.text_hint);
            textHint.setText(R.string.hint_notification);
		} else if(!NotificationPermissionChecker.canScheduleAlarms(this)) {
			findViewById(R.id.LayoutHint).setVisibility(View.VISIBLE);
			TextView textHint = (TextView)findViewById(R.id.text_hint);
			textHint.setText(R.string.hint_alarm_schedule);
		} else {
			findViewById(R.id.LayoutHint).setVisibility(View.GONE);
		}
	}
}
