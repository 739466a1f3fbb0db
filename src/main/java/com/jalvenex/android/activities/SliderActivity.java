package com.jalvenex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalvenex.android.R;
import com.jalvenex.android.utils.Common;

/**
 * The launcher and the logged-out screen: with a session (pref "userid") it goes straight to the
 * main screen, otherwise it offers sign-up.
 */
public class SliderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Common.getPreferences(this, "userid").equals("")) {
            startActivity(new Intent(this, CommnNavigationActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_slider);
        findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SliderActivity.this, RegisterActivity.class);
                intent.putExtra("usertype", "new");
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }
}
