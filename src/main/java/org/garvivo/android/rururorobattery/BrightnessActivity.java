/*
 * Shows and edits three groups of system settings through Settings.System: screen brightness with
 * its auto mode, accelerometer auto-rotation, and the screen-off timeout. onCreate calls
 * setupViews, which sets each control from the stored value and attaches listeners that write
 * changes back. Brightness changes are also applied to this window's layout params so they show at
 * once. The sleep-timeout button opens a radio dialog whose choices write the timeout in
 * milliseconds and refresh the summary through updateSleepTimeoutText. Reads that find no setting
 * fall back to 0 or -1 instead of failing.
 */
package org.garvivo.android.rururorobattery;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 輝度設定画面
 */
public class BrightnessActivity extends BaseActivity {
    /**
     * Returns the stored SCREEN_BRIGHTNESS value, or 0 when the setting is missing.
     */
    private int getScreenBrightness() {
        int retVal = 0;

        try {
            retVal = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Any mode other than SCREEN_BRIGHTNESS_MODE_AUTOMATIC counts as manual, including a missing
     * setting, which reads as 0.
     */
    private boolean isAutoBrightnessEnabled() {
        boolean bAuto = false;

        int autoMode = 0;
        try {
            autoMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (autoMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            bAuto = true;
        }

        return bAuto;
    }

    /**
     * Returns ACCELEROMETER_ROTATION as stored, or 0 when it is missing. Callers treat 0 as off
     * and any other value as on.
     */
    private int getAutoRotation() {
        int retVal = 0;

        try {
            retVal = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return retVal;

    }

    /**
     * Opens the dialog with the radio for now (milliseconds) checked, and -1 checks the ninth
     * option. A value outside the nine choices leaves every radio unchecked.
     */
    @SuppressLint("InflateParams")
    private void showSleepTimeoutDialog(int now) {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_sleep_timeout, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(dialogView);
        dialog.show();

        //現在の設定を反映
        switch (now) {
            case 15000: {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton1)).setChecked(true);
            } break;
            case 30000: {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton2)).setChecked(true);
            } break;
            case 45000: {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton3)).setChecked(true);
            } break;
            case 60000: {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton4)).setChecked(true);
            } break;
            case 120000: {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton5)).setChecked(true);
            } break;
            case 180000: {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton6)).setChecked(true);
            } break;
            case 300000: {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton7)).setChecked(true);
            } break;
            case 600000: {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton8)).setChecked(true);
            } break;
            case -1: {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton9)).setChecked(true);
            } break;
        }

        //リスナー
        dialogView.findViewById(R.id.LayoutItem01).setOnClickListener(new View.OnClickListener() {
            // Each item checks its radio, writes its timeout in milliseconds, refreshes the
            // summary and closes the dialog. The other eight items differ only in their radio and
            // value.
            @Override
            public void onClick(View v) {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton1)).setChecked(true);
                setScreenOffTimeout(15000);
                updateSleepTimeoutText();
                dialog.cancel();
            }
        });

        dialogView.findViewById(R.id.LayoutItem02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton2)).setChecked(true);
                setScreenOffTimeout(30000);
                updateSleepTimeoutText();
                dialog.cancel();
            }
        });

        dialogView.findViewById(R.id.LayoutItem03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton3)).setChecked(true);
                setScreenOffTimeout(45000);
                updateSleepTimeoutText();
                dialog.cancel();
            }
        });

        dialogView.findViewById(R.id.LayoutItem04).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton4)).setChecked(true);
                setScreenOffTimeout(60000);
                updateSleepTimeoutText();
                dialog.cancel();
            }
        });

        dialogView.findViewById(R.id.LayoutItem05).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton5)).setChecked(true);
                setScreenOffTimeout(120000);
                updateSleepTimeoutText();
                dialog.cancel();
            }
        });

        dialogView.findViewById(R.id.LayoutItem06).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton6)).setChecked(true);
                setScreenOffTimeout(180000);
                updateSleepTimeoutText();
                dialog.cancel();
            }
        });

        dialogView.findViewById(R.id.LayoutItem07).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton7)).setChecked(true);
                setScreenOffTimeout(300000);
                updateSleepTimeoutText();
                dialog.cancel();
            }
        });

        dialogView.findViewById(R.id.LayoutItem08).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton)dialogView.findViewById(R.id.RadioButton8)).setChecked(true);
                setScreenOffTimeout(600000);
                updateSleepTimeoutText();
                dialog.cancel();
            }
        });

        dialogView.findViewById(R.id.LayoutItem09).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //永遠.
                ((RadioButton)dialogView.findViewById(R.id.RadioButton9)).setChecked(true);
                // Writes -1, the value updateSleepTimeoutText displays with the never string.
                setScreenOffTimeout(-1);
                updateSleepTimeoutText();
                dialog.cancel();
            }
        });


        // Closes the dialog without writing any setting.
        dialogView.findViewById(R.id.ButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                dialog.cancel();
            }
        });
    }


    /**
     * Writes the system-wide value only; the seek bar listener sets this window's brightness
     * separately.
     */
    private void setScreenBrightness(int value) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }

    /**
     * Stores the boolean as the MODE_AUTOMATIC or MODE_MANUAL constant.
     */
    private void setAutoBrightness(boolean bAutoBrightness) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                bAutoBrightness ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    private void setAutoRotation(int nMode) {
        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, nMode);
    }

    /**
     * Unlike the other writers, this one catches and prints failures. The dialog listeners
     * therefore still refresh the text, which then shows whatever value is actually stored.
     */
    private void setScreenOffTimeout(int nTime) {
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, nTime);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews() {
        setContentView(R.layout.activity_brightness);

        /**
         * close
         */
        findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * auto brightness checkbox
         */
        final CheckBox autoBrightness = (CheckBox)findViewById(R.id.CheckAutoBrightness);

        /**
         * brightness
         */
        final SeekBar seekBar = (SeekBar)findViewById(R.id.SeekBarBrightness);

        //30スタート
        int brightness = getScreenBrightness();
        // The bar runs from 0 to 225 and is offset by 30, so it covers brightness 30 to 255. A
        // stored 128 shows as progress 98, while a stored value below 30 gives a negative progress
        // that the SeekBar clamps to 0.
        seekBar.setMax(270 - 45);
        seekBar.setProgress(brightness - 30);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Tracks the latest progress; it is read from the bar again when tracking stops.
            private int progress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The setting is written only when the finger lifts, not on every drag step; for
                // example, progress 98 writes 128.
                progress = seekBar.getProgress();
                setScreenBrightness(progress + 30);

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Sets this window's brightness as a fraction of 255, so 128 becomes about 0.50
                // and the change shows on this screen at once.
                lp.screenBrightness = (progress + 30) / 255.0f;
                getWindow().setAttributes(lp);
            }
        });


        // The checkbox is set before its listener is attached, so this initial setChecked writes
        // nothing back.
        if (isAutoBrightnessEnabled()) {
            seekBar.setEnabled(false);
            autoBrightness.setChecked(true);
        }
        else {
            seekBar.setEnabled(true);
            autoBrightness.setChecked(false);
        }
        autoBrightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setAutoBrightness(true);
                    seekBar.setEnabled(false);
                }
                else {
                    // Switching to manual also applies the stored system brightness to this
                    // window; for example, 128 becomes 128/255.
                    setAutoBrightness(false);
                    seekBar.setEnabled(true);

                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.screenBrightness = getScreenBrightness() / 255.0f;
                    getWindow().setAttributes(lp);
                }
            }
        });

        /**
         * auto rotation
         */
        final CheckBox autoRotation = (CheckBox)findViewById(R.id.ToggleAutoRotation);
        // Set before the click listener is attached, with 0 shown as unchecked.
        if (getAutoRotation() == 0) {
            autoRotation.setChecked(false);
        }
        else {
            autoRotation.setChecked(true);
        }
        autoRotation.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                vibrate();

                // Toggles from the stored setting, not from the checkbox state: 0 becomes 1, and
                // any non-zero value becomes 0.
                if (getAutoRotation() == 0) {
                    setAutoRotation(1);
                }
                else {
                    setAutoRotation(0);
                }
            }
        });


        /**
         * sleep timeout
         */
        findViewById(R.id.ButtonSleepTimeout).setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                vibrate();

                // Defaults to -1, so a missing setting opens the dialog with the ninth option
                // checked.
                int now = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
                showSleepTimeoutDialog(now);
            }
        });
        // Fills the summary once at setup; after that, only the dialog items refresh it.
        updateSleepTimeoutText();
    }

    /**
     * Shows the stored timeout in whole seconds using integer division, so 120000 gives 120 and
     * 45000 gives 45. A value of -1, which a missing setting also yields, shows the never string.
     */
    private void updateSleepTimeoutText() {
        int timeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);

        TextView textView = (TextView)findViewById(R.id.TextSleepTimeout);
        if (timeout == -1) {
            textView.setText(R.string.sleep_timeout_never);
        }
        else {
            textView.setText(String.format(getString(R.string.sleep_timeout_sec), timeout / 1000));
        }
    }

    private void reloadSettings() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();

        //status bar
        new StatusBarStyler(this).apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        reloadSettings();
    }
}
