/*
 * Base for the app's screens: it sets the status bar color on create, offers a short vibration
 * gated by the vibration preference, and consumes long presses of the menu key.
 */
package org.garvivo.android.rururorobattery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;

public class BaseActivity extends Activity {

	protected boolean isVibrationEnabled() {
		return AppPrefs.getInstance().isVibrationOn();
	}

	protected void vibrate() {
		if (!this.isVibrationEnabled()) {
			return;
		}
		Vibrator vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
		// A 25 ms buzz, skipped above when the preference is off.
		vibrator.vibrate(25);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        LocaleHelper.setStatusBarColor(this, R.color.statusbar_color);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass still sees every key; only a long-pressed menu key has its result
		// replaced by true.
		boolean ret = super.onKeyDown(keyCode, event);
		// メニューキー長押し時はtrueを返す
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (event.isLongPress()) {
				return true;
			}
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
