/*
 * Information screen with four locale-dependent promo images (review, share, news, more apps) and
 * a license link. setupViews makes this activity the click listener for every tappable view.
 * onClick gives click feedback, then routes by view id to LocaleHelper for sharing or opening
 * links, or shows the license in a CustomDialog.
 */
package org.garvivo.android.rururorobattery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class InfoActivity extends BaseActivity implements OnClickListener {

    private void refresh() {
    }

    private void setupViews() {

        setContentView(R.layout.activity_info);

        findViewById(R.id.ButtonBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imageViewShare = findViewById(R.id.ImageShare);
        ImageView imageViewReview = findViewById(R.id.ImageReview);
        // Bound to ImageNews; a tap opens a Facebook page in onClick.
        ImageView imageViewFacebook = findViewById(R.id.ImageNews);
        ImageView imageViewMoreApp = findViewById(R.id.ImageMoreApp);

        imageViewReview.setOnClickListener(this);
        imageViewShare.setOnClickListener(this);
        imageViewFacebook.setOnClickListener(this);
        imageViewMoreApp.setOnClickListener(this);

        // The Japanese locale uses the pr_0N images and all others the _en variants, in the same
        // slot order.
        if (LocaleHelper.isJapanese()) {
            imageViewReview.setImageResource(R.drawable.pr_01);
            imageViewShare.setImageResource(R.drawable.pr_02);
            imageViewFacebook.setImageResource(R.drawable.pr_03);
            imageViewMoreApp.setImageResource(R.drawable.pr_04);
        } else {
            imageViewReview.setImageResource(R.drawable.pr_01_en);
            imageViewShare.setImageResource(R.drawable.pr_02_en);
            imageViewFacebook.setImageResource(R.drawable.pr_03_en);
            imageViewMoreApp.setImageResource(R.drawable.pr_04_en);
        }

        findViewById(R.id.TextLisence).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        vibrate();

        if (id == R.id.ImageShare) {
            LocaleHelper.shareApp(this);

        } else if (id == R.id.ImageReview) {
            // Review goes to the store detail page for this app's package, tagged with
            // from=rururorobattery.
            String urlString = "https://store.example/lite/market.php?" + "from=rururorobattery" + "&type=detail&val=" + "org.garvivo.android.rururorobattery";
            LocaleHelper.openUrl(this, urlString);

        } else if(id == R.id.ImageNews) {
            String linkUrl = "http://www.facebook.com/pages/ExamplePage/000000000000000";
            // Passed the application context rather than the activity, unlike the openUrl calls.
            LocaleHelper.openUrl(getApplicationContext(), linkUrl);

        } else if (id == R.id.ImageMoreApp) {
            // type=pub lists the publisher's apps instead of one app's details.
            String urlString = "https://store.example/lite/market.php?" + "from=rururorobattery" + "&type=pub&val=peso.apps.pub.arts";
            LocaleHelper.openUrl(this, urlString);

        } else if (id == R.id.TextLisence) {

            // The dialog layout has its own ButtonBack. Looking it up in dialogView keeps it apart
            // from the activity's back button with the same id, which finishes the screen instead.
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_license, null);

            final CustomDialog dialog = new CustomDialog(this);
            dialog.setDialogView(dialogView);

            dialog.show();
            dialogView.findViewById(R.id.ButtonBack).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    dialog.cancel();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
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
