/*
 * Shows the FAQ page in a WebView under a titled header with a back button. initViewXml, called
 * once from onCreate after the layout is set, finds the views, sets the title, loads the page and
 * wires the back button to close the screen with a slide animation.
 */
package com.jalvenex.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jalvenex.android.R;
import com.jalvenex.android.fonts.TitleNHeadingTextView;
import com.jalvenex.android.utils.CommonMethods;

public class FAQActivity extends AppCompatActivity {

    private Activity _activity;
    private ImageView back_layout;
    private CommonMethods  commonmethods;
    private TitleNHeadingTextView middlename;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.term_conditions);

        initViewXml();
    }

    private void initViewXml() {

        _activity = FAQActivity.this;
        commonmethods = new CommonMethods(this, _activity);
        back_layout = (ImageView) findViewById(R.id.imgback);
        middlename = (TitleNHeadingTextView) findViewById(R.id.middlename);
        middlename.setText(R.string.faq);

        webView = (WebView) findViewById(R.id.wedView);
        // With a WebViewClient set, links opened from the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // The path is appended with no separator, so the server base URL string must end with its
        // own slash.
        String    url = getString(R.string.server_base_url) + "page.php?name=faq";
        // JavaScript is enabled before loadUrl, so the page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen with the slide animation reversed.
                _activity.finish();
                _activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
    }
}
