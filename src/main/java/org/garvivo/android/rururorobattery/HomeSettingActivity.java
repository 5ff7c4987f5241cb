/*
 * Settings screen for the live wallpaper: a back button, a title image picked by locale, a button
 * that opens a wallpaper app's store page, and a button that asks for confirmation before opening
 * the system live-wallpaper chooser. setupViews builds everything in onCreate, and onClick gives
 * click feedback and then dispatches by view id.
 */
package org.garvivo.android.rururorobattery;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class HomeSettingActivity extends BaseActivity implements OnClickListener  {

    private void refresh() {
    }

    private void setupViews() {

        setContentView(R.layout.activity_home_setting);

        findViewById(R.id.ButtonBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imageViewLwpTitle = findViewById(R.id.ImageLWPTitle);
        imageViewLwpTitle.setImageResource(LocaleHelper.isJapanese() ? R.drawable.stage02_image_livewall : R.drawable.stage02_image_livewall_en);

        findViewById(R.id.ButtonMoreWallpaper).setOnClickListener(this);

        findViewById(R.id.ButtonSetLWP).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        vibrate();

        if (id == R.id.ButtonSetLWP) {
            // Inflated with no parent and handed to CustomDialog through setDialogView, so its Yes
            // and No buttons are looked up in this view, not in the activity.
            View dialogView = LayoutInflater.from(this).inflate(R.layout.lwp_dialog, null);

            final CustomDialog dialog = new CustomDialog(this);
            dialog.setDialogView(dialogView);
            dialog.show();

            dialogView.findViewById(R.id.ButtonYes).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    vibrate();

                    try {
                        // Any failure to launch the chooser is swallowed, so the dialog below is
                        // still cancelled.
                        Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {

                    }

                    dialog.cancel();
                }
            });

            dialogView.findViewById(R.id.ButtonNo).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    dialog.cancel();
                }
            });

        } else if (id == R.id.ButtonMoreWallpaper) {
            try {
                // The store link carries a referrer parameter naming this app; the catch covers
                // devices with no app registered for the market scheme, where the tap then does
                // nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=org.garvivo.android.lululolowallpaper01" + "&referrer=rururorobattery"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();

        // Status bar styling is applied after setupViews has set the content view.
        new StatusBarStyler(this).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
