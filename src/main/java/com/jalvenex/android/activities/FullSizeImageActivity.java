/*
 * Shows a list of photos full screen in a pager and reports back which page was seen last.
 * onCreate reads the photo list and the start page from the "bundle" extra and fills the pager.
 * Both the back button and system Back go through onBackPressed, which returns the current page as
 * "pos". The shared banner receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.jalvenex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jalvenex.android.R;
import com.jalvenex.android.adapters.ProdcutPagerAdapter;
import com.jalvenex.android.response.gettersetter.OtherUserData;


import java.util.ArrayList;

/**
 * Another user's photos full size, opened for result 111 by OtherUserphotoPagerAdapter with a
 * "bundle" extra (image_array_list, pos, fromotheruser, otheruserid). The pager starts at pos; the
 * page shown last goes back as "pos".
 */
public class FullSizeImageActivity extends AppCompatActivity {
    private ViewPager pager;
    private ArrayList<OtherUserData.Data.Images> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_size_image);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The "bundle" extra is required, since without it getSerializable is called on null.
        images = (ArrayList<OtherUserData.Data.Images>) bundle.getSerializable("image_array_list");
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ProdcutPagerAdapter(this, images, ViewGroup.LayoutParams.MATCH_PARENT));
        // A missing "pos" gives page 0.
        pager.setCurrentItem(bundle.getInt("pos"));
        findViewById(R.id.imgback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(newForegroundNotificationBroadCastReceiver, new IntentFilter("new_foreground_notification"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newForegroundNotificationBroadCastReceiver);
    }

    @Override
    public void onBackPressed() {
        // Both ways out pass through here, so the caller always gets RESULT_OK with the current
        // page.
        setResult(RESULT_OK, new Intent().putExtra("pos", pager.getCurrentItem()));
        finish();
    }

    /**
     * The field is set when the activity object is constructed, so it already exists when onCreate
     * registers it.
     */
    private BroadcastReceiver newForegroundNotificationBroadCastReceiver = OtherUserProfileActivty.bannerReceiver(this);
}
