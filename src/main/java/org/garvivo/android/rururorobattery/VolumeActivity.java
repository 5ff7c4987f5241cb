/*
 * Shows sliders for the ring, notification, music, call and alarm volumes, and a radio group for
 * normal, vibrate or silent ringer mode, each wired straight to AudioManager. initVolumeControls
 * loads each stream's current and maximum volume into a slider and a "current/max" label. A slider
 * writes its stream's volume only when the touch is released. The ring and notification sliders
 * refresh each other after a change. syncRingerMode sets the radio group and the enabled state of
 * those two sliders from the real ringer mode, both at startup and when a mode change is refused.
 */
package org.garvivo.android.rururorobattery;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

public class VolumeActivity extends BaseActivity {

    /**
     * Returns true when the ringer may be moved into or out of silent: always below API 23,
     * otherwise only if notification-policy access is granted. If access is missing, it opens the
     * access settings screen, shows a toast and returns false. The caller then leaves the mode
     * unchanged, so after granting access the user has to pick the option again.
     */
    private boolean ensureNotificationPolicy() {
        // API 23 未満では通知ポリシーの許可確認は不要
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean granted = notificationManager.isNotificationPolicyAccessGranted();
        if (granted) {
            return true;
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        startActivity(intent);

        Toast.makeText(this, R.string.permission_request, Toast.LENGTH_LONG).show();
        return false;
    }
    /**
     * Silent and vibrate disable the ring and notification sliders, and any other mode enables
     * them and checks Normal. radioGroup.check fires the group's OnCheckedChangeListener whenever
     * the selection changes and a listener is attached.
     */
    private void syncRingerMode(AudioManager audioManager, final SeekBar seekBarVolumeRing, final SeekBar seekBarVolumeNotification) {

        int ringerMode = audioManager.getRingerMode();
        int checkedId = R.id.RadioNormal; // サイレントでもバイブでもなければ一般モード扱い

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.RadioGroup);
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            // サイレントモード
            seekBarVolumeRing.setEnabled(false);
            seekBarVolumeNotification.setEnabled(false);
            checkedId = R.id.RadioSilent;
        } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            // マナーモード（バイブがオン）
            seekBarVolumeRing.setEnabled(false);
            seekBarVolumeNotification.setEnabled(false);
            checkedId = R.id.RadioManner;
        } else {
            // 一般モード（ON）
            seekBarVolumeRing.setEnabled(true);
            seekBarVolumeNotification.setEnabled(true);
            checkedId = R.id.RadioNormal;
        }
        radioGroup.check(checkedId);
    }

    private void initVolumeControls() {
        setContentView(R.layout.activity_volume);

        // 戻るボタンのリスナー
        findViewById(R.id.ImageBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 音量設定を取得
        final AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        // 着信音量の取得と設定
        int volumeRing = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        // setMax uses the stream's own maximum, which varies by device and stream, so slider
        // progress equals the volume index and can be passed to setStreamVolume unchanged.
        // Example: max 7 and volume 5 put the slider at 5 with the label "5/7".
        final int maxRing = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        final SeekBar seekBarVolumeRing = (SeekBar) findViewById(R.id.SeekBarVolumeRing);
        seekBarVolumeRing.setMax(maxRing);
        seekBarVolumeRing.setProgress(volumeRing);
        final TextView textVolumeRing = (TextView) findViewById(R.id.TextVolumeRing);
        textVolumeRing.setText(volumeRing + "/" + maxRing);


        // 通知音量の取得と設定
        int volumeNotification = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        final int maxNotification = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        final SeekBar seekBarVolumeNotification = (SeekBar) findViewById(R.id.SeekBarVolumeNotification);
        seekBarVolumeNotification.setMax(maxNotification);
        seekBarVolumeNotification.setProgress(volumeNotification);
        final TextView textVolumeNotification = (TextView) findViewById(R.id.TextVolumeNotification);
        textVolumeNotification.setText(volumeNotification + "/" + maxNotification);

        // progressNow is reassigned from getProgress on release, so onProgressChanged only mirrors
        // the latest value.
        seekBarVolumeRing.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            // Holds the last progress seen; touch release takes the slider's own position.
            private int progressNow;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressNow = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressNow = seekBar.getProgress();
                textVolumeRing.setText(progressNow + "/" + maxRing);
                // Writing only on release, not on every drag step, means FLAG_PLAY_SOUND plays one
                // feedback sound per gesture.
                audioManager.setStreamVolume(AudioManager.STREAM_RING, progressNow, AudioManager.FLAG_PLAY_SOUND);
                // The notification volume is read back after the ring change, because changing one
                // stream can move the other; this keeps the notification slider matching the
                // system.
                int notificationVolumeNow = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                textVolumeNotification.setText(notificationVolumeNow + "/" + maxNotification);
                // setProgress from code reaches onProgressChanged with fromUser false but never
                // onStopTrackingTouch, so it does not write the notification volume back.
                seekBarVolumeNotification.setProgress(notificationVolumeNow);
            }
        });

        seekBarVolumeNotification.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            private int progressNow;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressNow = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressNow = seekBar.getProgress();
                textVolumeNotification.setText(progressNow + "/" + maxNotification);
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progressNow, AudioManager.FLAG_PLAY_SOUND);
                // This is the same read-back in the other direction: after a notification change,
                // the ring slider and label show whatever ring volume the system now reports.
                int ringVolumeNow = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                textVolumeRing.setText(ringVolumeNow + "/" + maxRing);
                seekBarVolumeRing.setProgress(ringVolumeNow);
            }
        });

        // マルチメディア音量の取得と設定
        int volumeMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int maxMusic = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final SeekBar seekBarVolumeMusic = (SeekBar) findViewById(R.id.SeekBarVolumeMusic);
        seekBarVolumeMusic.setMax(maxMusic);
        seekBarVolumeMusic.setProgress(volumeMusic);
        final TextView textVolumeMusic = (TextView) findViewById(R.id.TextVolumeMusic);
        textVolumeMusic.setText(volumeMusic + "/" + maxMusic);

        seekBarVolumeMusic.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            private int progressNow;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressNow = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressNow = seekBar.getProgress();
                textVolumeMusic.setText(progressNow + "/" + maxMusic);
                // Music, call and alarm changes update only their own slider and label.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progressNow, AudioManager.FLAG_PLAY_SOUND);
            }
        });

        // 通話音量の取得と設定
        int volumeCall = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        final int maxCall = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        final SeekBar seekBarVolumeCall = (SeekBar) findViewById(R.id.SeekBarVolumeCall);
        seekBarVolumeCall.setMax(maxCall);
        seekBarVolumeCall.setProgress(volumeCall);
        final TextView textVolumeCall = (TextView) findViewById(R.id.TextVolumeCall);
        textVolumeCall.setText(volumeCall + "/" + maxCall);

        seekBarVolumeCall.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            private int progressNow;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressNow = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressNow = seekBar.getProgress();
                textVolumeCall.setText(progressNow + "/" + maxCall);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progressNow, AudioManager.FLAG_PLAY_SOUND);
            }
        });

        // アラーム音量の取得と設定
        int volumeAlarm = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        final int maxAlarm = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        final SeekBar seekBarVolumeAlarm = (SeekBar) findViewById(R.id.SeekBarVolumeAlarm);
        seekBarVolumeAlarm.setMax(maxAlarm);
        seekBarVolumeAlarm.setProgress(volumeAlarm);
        final TextView textVolumeAlarm = (TextView) findViewById(R.id.TextVolumeAlarm);
        textVolumeAlarm.setText(volumeAlarm + "/" + maxAlarm);

        seekBarVolumeAlarm.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            private int progressNow;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressNow = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressNow = seekBar.getProgress();
                textVolumeAlarm.setText(progressNow + "/" + maxAlarm);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progressNow, AudioManager.FLAG_PLAY_SOUND);
            }
        });

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.RadioGroup);
        // 初期値を設定
        syncRingerMode(audioManager, seekBarVolumeRing, seekBarVolumeNotification);


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                  @Override
                                                  public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                      // Entering or leaving silent mode needs notification-policy
                                                      // access on API 23 and later; without it the selection is
                                                      // reverted to the real mode and nothing is changed.
                                                      if ((checkedId == R.id.RadioSilent) != (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
                                                              && !ensureNotificationPolicy()) {
                                                          // The guard fires only when the choice crosses the
                                                          // silent boundary (normal or vibrate to silent, or
                                                          // silent to normal or vibrate); normal and vibrate
                                                          // switch freely. On refusal, syncRingerMode
                                                          // re-checks the real mode's button. That re-entry
                                                          // has the condition false, so the listener runs
                                                          // again for the mode already in effect without
                                                          // asking for access again.
                                                          syncRingerMode(audioManager, seekBarVolumeRing, seekBarVolumeNotification);
                                                          return;
                                                      }
                                                      if (checkedId == R.id.RadioSilent) {
                                                          // サイレントモードに変更
                                                          seekBarVolumeRing.setEnabled(false);
                                                          seekBarVolumeNotification.setEnabled(false);
                                                          // setProgress(0) does not write any stream volume,
                                                          // since it never reaches onStopTrackingTouch. The
                                                          // zeros are display only, and the stored levels stay
                                                          // for the normal branch to read back.
                                                          audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                                          seekBarVolumeRing.setProgress(0);
                                                          seekBarVolumeNotification.setProgress(0);
                                                          textVolumeRing.setText("0/" + maxRing);
                                                          textVolumeNotification.setText("0/" + maxNotification);
                                                      } else if (checkedId == R.id.RadioManner) {
                                                          // マナーモード（バイブがオン）
                                                          seekBarVolumeRing.setEnabled(false);
                                                          seekBarVolumeNotification.setEnabled(false);
                                                          audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                                                          seekBarVolumeRing.setProgress(0);
                                                          seekBarVolumeNotification.setProgress(0);
                                                          textVolumeRing.setText("0/" + maxRing);
                                                          textVolumeNotification.setText("0/" + maxNotification);
                                                          // バイブ
                                                          Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                                                          // A 250 ms one-shot vibration confirms the switch to
                                                          // vibrate mode.
                                                          vibrator.vibrate(250);
                                                      } else {
                                                          // 一般モード（バイブがオフ）
                                                          seekBarVolumeRing.setEnabled(true);
                                                          seekBarVolumeNotification.setEnabled(true);
                                                          // The mode is switched to normal before the volumes
                                                          // are read, so the sliders show the levels the
                                                          // system reports after leaving silent or vibrate,
                                                          // replacing the zeros shown there.
                                                          audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                                          // 音量を復旧
                                                          int volumeRing = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                                                          int volumeNotification = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                                                          seekBarVolumeRing.setProgress(volumeRing);
                                                          seekBarVolumeNotification.setProgress(volumeNotification);
                                                          textVolumeRing.setText(volumeRing + "/" + maxRing);
                                                          textVolumeNotification.setText(volumeNotification + "/" + maxNotification);
                                                      }

                                                  }
                                              }
        );

    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVolumeControls calls setContentView before any view lookup, so it must run before
        // anything that needs the layout.
        initVolumeControls();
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


}
