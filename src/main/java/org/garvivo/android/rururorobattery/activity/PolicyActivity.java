/*
 * Shows the user data policy screen. Agreeing stores the agreement and moves to MainActivity, and
 * the policy link opens WebActivity with a language-specific page. Leaving the screen any other
 * way finishes it.
 */
package org.garvivo.android.rururorobattery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.garvivo.android.rururorobattery.AppPrefs;
import org.garvivo.android.rururorobattery.BaseActivity;
import org.garvivo.android.rururorobattery.LocaleHelper;
import org.garvivo.android.rururorobattery.MainActivity;
import org.garvivo.android.rururorobattery.R;

public class PolicyActivity extends BaseActivity {
    // リンク開いたかどうか
    private boolean linkOpened = false;

    private void initViews() {
        setContentView(R.layout.activity_policy);

        View textLink = findViewById(R.id.TextPolicyLink);
        textLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                boolean isJapanese = LocaleHelper.isJapanese();
                String url = "";
                // Only a Japanese locale gets the Japanese page; every other locale gets the
                // English one.
                if (isJapanese) {
                    url = "https://maker.example/privacy/userdata_policy_ja.html";
                }
                else {
                    url = "https://maker.example/privacy/userdata_policy_en.html";
                }
                intent.putExtra("extra_url", url);
                intent.putExtra("extra_url_title", getString(R.string.userdate_policy));
                startActivity(intent);

                // Set after startActivity so the onPause that follows sees it and keeps this
                // screen alive beneath WebActivity.
                linkOpened = true;
            }
        });

        // 同意ボタン
        View layoutButton = findViewById(R.id.LayoutButton);
        layoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                AppPrefs.getInstance().setPolicyAgreed(true);

                // MainActivityへ遷移
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                // finish removes the policy screen, so Back from MainActivity does not lead to it.
                finish();
            }
        });
    }

    @Override
    public void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 個人情報保護方針リンク開いてないなら終了
        if (!linkOpened) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every return, so only the pause caused by opening the link is spared; a later
        // pause, such as going home, finishes the screen.
        linkOpened = false;
    }
}
