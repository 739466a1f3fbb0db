/*
 * Opens the server's terms page in an in-app WebView under a "terms and conditions" title, with a
 * back arrow that closes the screen.
 */
package com.jalvenex.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvenex.android.R;
import com.jalvenex.android.fonts.TitleNHeadingTextView;

/**
 * Shows the server's terms page in a WebView, on FAQActivity's layout.
 */
public class TermsAndCondtionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.term_conditions);

        TitleNHeadingTextView middlename = (TitleNHeadingTextView) findViewById(R.id.middlename);
        middlename.setText(R.string.terms_and_conditions);

        WebView webView = (WebView) findViewById(R.id.wedView);
        // A plain WebViewClient keeps the links the page opens inside this WebView instead of
        // handing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The address is a plain string join, so the server_base_url setting must end with "/" for
        // "page.php" to become its own path segment.
        webView.loadUrl(getString(R.string.server_base_url) + "page.php?name=terms");

        findViewById(R.id.imgback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing plays the reverse of the slide used to open screens, in from the left
                // and out to the right.
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
    }
}
