/*
 * Settings screen with vibration and sound checkboxes backed by flags in AppPrefs, plus a row that
 * opens a privacy policy page in WebActivity. initViews sets each checkbox from the stored flag.
 * One shared click listener then sends each tap by view id, either flipping the stored flag or
 * opening the page, and calls vibrate() first in every case.
 */
package org.garvivo.android.rururorobattery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import org.garvivo.android.rururorobattery.activity.WebActivity;

public class PrefActivity extends BaseActivity {

    private void applyStatusBar() {
        new StatusBarStyler(this).apply();
    }

    private void openPrivacyPolicy() {
        // The application context is used to start the activity, and the page address and
        // localized title travel as the "extra_url" and "extra_url_title" extras.
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
        intent.putExtra("extra_url", "https://vendor.example/privacy/policy.html");
        intent.putExtra("extra_url_title", getString(R.string.privacy_policy));
        startActivity(intent);
    }

    /**
     * A single listener serves both checkboxes and the policy row; a view with any other id is
     * ignored. The checkbox toggles its own checked state on click, and this handler only changes
     * the stored value.
     */
    private class PrefClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.ToggleVibration) {
                vibrate();
                toggleVibration();
            } else if(id == R.id.ToggleSound) {
                vibrate();
                toggleSound();
            } else if(id == R.id.LayoutPolicy) {
                vibrate();
                openPrivacyPolicy();
            }
        }
    }

    /**
     * Flips the stored flag from its own current value rather than from the checkbox's isChecked,
     * so box and preference stay in step only as long as they started equal, which initViews
     * ensures.
     */
    private void toggleVibration() {
        boolean isOn = AppPrefs.getInstance().isVibrationOn();
        if(isOn) {
            AppPrefs.getInstance().setVibrationOn(false);
        } else {
            AppPrefs.getInstance().setVibrationOn(true);
        }
    }

    private void toggleSound() {
        boolean isOn = AppPrefs.getInstance().isSoundOn();
        if(isOn) {
            AppPrefs.getInstance().setSoundOn(false);
        } else {
            AppPrefs.getInstance().setSoundOn(true);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_pref);

        findViewById(R.id.ImageBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        PrefClickListener listener = new PrefClickListener();

        CheckBox checkBoxVibration = (CheckBox)findViewById(R.id.ToggleVibration);
        checkBoxVibration.setOnClickListener(listener);
        // setChecked does not fire an OnClickListener, so setting the initial state here does not
        // flip the stored preference.
        checkBoxVibration.setChecked(AppPrefs.getInstance().isVibrationOn());

        CheckBox checkBoxSound = (CheckBox)findViewById(R.id.ToggleSound);
        checkBoxSound.setOnClickListener(listener);
        checkBoxSound.setChecked(AppPrefs.getInstance().isSoundOn());

        // The policy row shares the listener, which matches it by R.id.LayoutPolicy.
        findViewById(R.id.LayoutPolicy).setOnClickListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        applyStatusBar();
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
