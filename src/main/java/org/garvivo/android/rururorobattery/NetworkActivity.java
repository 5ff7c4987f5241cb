/*
 * Shows a screen with a back button and three rows that open the system Wi-Fi, Bluetooth and
 * location settings screens. Each row builds a settings Intent for its action and starts it only
 * when some installed activity can handle it. The Bluetooth and location rows call vibrate()
 * first; the Wi-Fi row does not.
 */
package org.garvivo.android.rururorobattery;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;

public class NetworkActivity extends BaseActivity {

    private void initViews() {
        setContentView(R.layout.activity_network);
        findViewById(R.id.ImageBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.LayoutWifi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // resolveActivity returns null when no installed activity handles the action, so
                // the tap then does nothing instead of startActivity throwing
                // ActivityNotFoundException.
                if(intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.LayoutBluetooth).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                if(intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.LayoutLocation).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                if(intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews calls setContentView before its findViewById lookups, so the rows exist by the
        // time the listeners are attached and the status bar styler runs.
        initViews();
        new StatusBarStyler(this).apply();
    }
}
