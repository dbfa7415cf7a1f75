package com.obmetra.globle.tracesketch.rp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the privacy policy page in a WebView. The toolbar back and the system back close it.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    WebView privacy_web_view;
    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        iv_back = findViewById(R.id.img_tool_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        privacy_web_view = findViewById(R.id.privacy_web_view);
        // Links open inside this WebView rather than in a browser.
        privacy_web_view.setWebViewClient(new WebViewClient());
        privacy_web_view.loadUrl(EUGeneralHelper.privacy_policy_url);
    }
}
