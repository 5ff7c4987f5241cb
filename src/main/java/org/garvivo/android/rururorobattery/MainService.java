/*
 * Runs an unbound Android service that listens for battery-changed broadcasts while it is alive.
 * Each broadcast goes to BatteryUtil.updateBatteryInfo. The first one after creation is always
 * followed by logging and a widget refresh; later ones only when that call returns true.
 */
package org.garvivo.android.rururorobattery;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class MainService extends Service {

	private static MainService instance = null;

	public static MainService getInstance() {
		return instance;
	}
	
	/**
	 * This flag is static but reset in onCreate, so the first broadcast after each service start
	 * skips the updateBatteryInfo result check.
	 */
	private static boolean initialized = false;
	
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

				if (!initialized) {
					initialized = true;
					BatteryUtil.updateBatteryInfo(intent); // 必ず１回実行
				} else {
					if (!BatteryUtil.updateBatteryInfo(intent)) {
						// 再計算なしならここまで
						return;
					}
				}
				
				// ログ系呼び出し.
				BatteryUtil.recordLog(context);
				
				// ウィジットの表示更新
				BatteryUtil.updateWidgets(context);
			}
		}
	};
	
	private void registerBatteryReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state
		// immediately, which hits the uninitialized branch.
		registerReceiver(batteryReceiver, intentFilter);
	}
	
	private void unregisterBatteryReceiver() {
		unregisterReceiver(batteryReceiver);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		initialized = false;
		
		instance = this;
		
		registerBatteryReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterBatteryReceiver();
		
		ServiceHelper.onServiceDestroyed(this.getApplicationContext(), this);
	}

}
