/*
 * Runs a timed sequence that turns airplane mode on, turns it off again on the eighth tick, and
 * finishes after the twenty-third tick, updating a status text at each stage. startRecovery begins
 * it, and scheduleNextAttempt then reposts itself through DelayUtil every 800 ms, counting ticks
 * in the attempts field. The recovering flag stops a second tap from starting an overlapping run.
 * Completion makes a background network request and then shows the end text.
 */
package org.garvivo.android.rururorobattery;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RecoverSignalActivity extends BaseActivity implements OnClickListener {

    /**
     * Assigned in initViews; the timed callbacks write progress messages into it.
     */
    private TextView statusText = null;
    /**
     * Tick count for the current run; startRecovery resets it to 0.
     */
    private int attempts = 0;
    private boolean recovering = false;

    /**
     * Sends a GET, feeds the response body through BitmapFactory.decodeStream, and discards the
     * result. Any exception is swallowed, so a failed request only means nothing was read. The
     * stream is closed in finally whether or not decoding succeeded.
     */
    private void pingUrl(String urlString) {
        InputStream in = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();
            in = connection.getInputStream();
            BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // 失敗は許容
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void completeRecovery() {
        // Cleared before the background request, so a new run can start while the request is still
        // pending.
        recovering = false;
        DelayUtil.execute(new DelayUtil.BackgroundTask() {
            @Override
            public boolean doInBackground() {
                pingUrl("https://vendor.example/beacon.gif");
                return true;
            }

            @Override
            public void onPostExecute() {
                statusText.setText(getString(R.string.recovering_end));
            }
        });
    }

    // 機内モードオンオフ状態の取得
    // 0=オフ、1=オン
    private int getAirplaneMode() {
        int result = 0;
        try{
            result = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
        }catch(Settings.SettingNotFoundException e){
            e.printStackTrace();
        }
        // Returns 0 when the setting is missing, so a missing setting is treated as airplane mode
        // off.
        return result;
    }

    /**
     * Each tick increments attempts and reschedules until attempts exceeds 22. Trace: the 8th
     * tick, about 6.4 s in, switches airplane mode off, and the 23rd tick, about 18.4 s in, calls
     * completeRecovery and posts no further tick.
     */
    private void scheduleNextAttempt(){
        DelayUtil.postDelayed(new DelayUtil.DelayedAction() {
            @Override
            public void run() {
                attempts++;
                if (attempts > 22) {
                    completeRecovery();
                } else {
                    if(attempts == 8) {
                        // ここで機内モード解除
                        setAirplaneMode(0);
                        statusText.setText(getString(R.string.recovering));
                    }
                    scheduleNextAttempt();
                }
            }
        }, 800);
    }

    private void setAirplaneMode(int state)
    {
        // 機内モード設定を変更
        Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, state);

        // 変更をアプリへ配信
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The "state" extra is a boolean: true for 1 and false for 0.
        intent.putExtra("state", state == 1);
        try {
            sendBroadcast(intent);
        } catch (SecurityException e) {
            // A toast reports that recovery is unsupported when the broadcast raises
            // SecurityException.
            Toast.makeText(this.getApplicationContext(), R.string.recovering_not_supported, Toast.LENGTH_LONG).show();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_recover_signal);

        findViewById(R.id.ImageBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ButtonRecover).setOnClickListener(this);
        statusText = (TextView)findViewById(R.id.TextStatus);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        new StatusBarStyler(this).apply();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    private void refreshOnResume() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshOnResume();
    }

    private void startRecovery() {
        // Ignores taps while a run is in progress.
        if(recovering) {
            return;
        }
        // Recovery is refused when airplane mode is already on; the flag is set only once a
        // recovery really starts.
        if(getAirplaneMode() == 1) {
            Toast.makeText(this.getApplicationContext(), getString(R.string.recovering_error), Toast.LENGTH_LONG).show();
            return;
        }
        recovering = true;

        vibrate();
        // Reset before the first tick so the 8th-tick and 22-tick thresholds count from this run.
        attempts = 0;
        setAirplaneMode(1);
        statusText.setText(getString(R.string.recovering_start));
        scheduleNextAttempt();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if(id == R.id.ButtonRecover) {
            startRecovery();
        }
    }
}
