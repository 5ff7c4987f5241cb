/*
 * Shows one web page inside the app. The URL and title come from the "extra_url" and
 * "extra_url_title" intent extras, the back image closes the screen, and onDestroy tears down the
 * WebView.
 */
package org.garvivo.android.rururorobattery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.garvivo.android.rururorobattery.BaseActivity;
import org.garvivo.android.rururorobattery.R;

public class WebActivity extends BaseActivity {

    private WebView webView;

    private void loadUrl(final String url) {
        webView.loadUrl(url);
    }

    private void setupViews(final String title) {
        setContentView(R.layout.activity_web);
        webView = (WebView)findViewById(R.id.WebContent);
        webView.setWebViewClient(new WebViewClient() {
            // Returning false lets the WebView load the link itself, so navigation stays in this
            // screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Androidの標準ブラウザによるURLの起動を抑止
                return false;
            }
        });

        TextView textTitle = (TextView)findViewById(R.id.TextTitle);
        textTitle.setText(title);

        View imageBack = findViewById(R.id.ImageBack);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                finish();
            }
        });
    }

    @Override
    public void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        Intent intent = getIntent();
        // With no intent the layout is never set and webView stays null, which onDestroy checks
        // for.
        if(null != intent){
            String url = intent.getStringExtra("extra_url");
            String title = intent.getStringExtra("extra_url_title");
            setupViews(title);
            this.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (null != webView) {
            webView.stopLoading();
            // true clears the disk cache as well as memory.
            webView.clearCache(true);
            webView.destroy();
        }
        super.onDestroy();
    }
}
