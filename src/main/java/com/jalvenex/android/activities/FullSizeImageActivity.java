package com.jalvenex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.jalvenex.android.R;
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
        images = (ArrayList<OtherUserData.Data.Images>) bundle.getSerializable("image_array_list");
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = getLayoutInflater().inflate(R.layout.fullimageview, container, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.show_selected_gallery_image);
                final View pb = view.findViewById(R.id.progresbar);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Picasso.with(FullSizeImageActivity.this)
                        .load(getString(R.string.server_base_url) + images.get(position).getImage())
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                pb.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                pb.setVisibility(View.GONE);
                            }
                        });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(bundle.getInt("pos"));
        findViewById(R.id.imgback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        registerReceiver(newForegroundNotificationBroadCastReceiver, new IntentFilter("new_foreground_notification"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(newForegroundNotificationBroadCastReceiver);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent().putExtra("pos", pager.getCurrentItem()));
        finish();
    }

    private BroadcastReceiver newForegroundNotificationBroadCastReceiver = OtherUserProfileActivty.bannerReceiver(this);
}
