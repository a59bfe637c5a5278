/*
 * Simple browser activity for one page.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the URL of its intent, such as the privacy page, in a WebView.
 */
public class WebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a data URI there is nothing to show, so the activity closes at once.
        if (getIntent() == null || getIntent().getData() == null) {
            finish();
            return;
        }
        webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The null check covers the early finish in onCreate, where no WebView was created.
            webView.destroy();
        }
    }
}
