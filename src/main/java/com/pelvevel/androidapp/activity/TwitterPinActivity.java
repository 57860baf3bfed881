/*
 * Fills the screen with a WebView that loads the URL passed in the "url" extra; the activity does
 * no other work and returns nothing to its caller.
 */
package com.pelvevel.androidapp.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the Twitter authorization page given in the "url" extra, where the user reads the PIN.
 * Back returns to the TwitterFragment, which then asks for the PIN.
 */
public class TwitterPinActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        // Pages open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The WebView is built in code and is the whole content view, with no layout resource.
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
