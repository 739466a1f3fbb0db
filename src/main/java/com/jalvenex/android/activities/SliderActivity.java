/*
 * Decides what to show at launch. A stored user id sends the app straight to
 * CommnNavigationActivity, and nothing else here runs. Otherwise it starts a Branch session on the
 * launch intent's data, so the inviting link's parameters are saved for a later sign-up, and it
 * shows the screen with its sign-up button.
 */
package com.jalvenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalvenex.android.R;
import com.jalvenex.android.utils.Common;

import org.json.JSONObject;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

/**
 * The launcher and the logged-out screen: with a session (pref "userid") it goes straight to the
 * main screen, otherwise it keeps the inviter of an invite link that opened it for the sign-up and
 * offers sign-up.
 */
public class SliderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any non-empty stored userid counts as a session. finish() drops this screen, so Back
        // from the main screen never returns here. return skips the Branch session and the layout.
        if (!Common.getPreferences(this, "userid").equals("")) {
            startActivity(new Intent(this, CommnNavigationActivity.class));
            finish();
            return;
        }
        // Passing the launch intent's data URI lets Branch resolve the link that opened the app.
        // The listener then gets that link's parameters.
        Branch.getInstance(this).initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // Only a successful result that carries both user_id and item_id is kept. It goes
                // under "user_id" and "code" in the "refferral_data" preferences, and commit()
                // writes it before the callback returns.
                if (error == null && referringParams.has("user_id") && referringParams.has("item_id")) {
                    getSharedPreferences("refferral_data", Context.MODE_PRIVATE).edit()
                            .putString("user_id", referringParams.optString("user_id"))
                            .putString("code", referringParams.optString("item_id")).commit();
                }
            }
        }, getIntent().getData(), this);
        // The layout is set only on the logged-out path, after the Branch session has been
        // started.
        setContentView(R.layout.activity_slider);
        findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SliderActivity.this, RegisterActivity.class);
                intent.putExtra("usertype", "new");
                startActivity(intent);
                // The sign-up screen slides in from the right while this one slides out to the
                // left.
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }
}
