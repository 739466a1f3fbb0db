/*
 * Shows another user's photos as pages in a ViewPager, one page per image, or a single placeholder
 * page when the list is empty. Each page is inflated from a layout, and Picasso loads the server
 * base URL plus the image path into it. Tapping a real photo starts FullSizeImageActivity for a
 * result, passing the whole list, the page position and the other user's id. The first constructor
 * never sets the list, so a pager built with it shows only the placeholder page.
 */
package com.jalvenex.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.jalvenex.android.R;
import com.jalvenex.android.activities.FullSizeImageActivity;
import com.jalvenex.android.activities.OtherUserProfileActivty;
import com.jalvenex.android.response.gettersetter.OtherUserData;

import java.util.ArrayList;

public class OtherUserphotoPagerAdapter extends PagerAdapter {
    /**
     * Kept as an Activity, not a plain Context, so the click handler can call
     * startActivityForResult.
     */
    private Activity mContext;
    private LayoutInflater inflater = null;
    /**
     * These three fields are overwritten on every instantiateItem call, so they only point at the
     * page created most recently.
     */
    private View view;
    private ImageView imageView;
    private ProgressBar pb;
    private int height, width;
    private ArrayList<OtherUserData.Data.Images> img = new ArrayList<>();
    private GestureDetector gd;
    private String otheruserid;


    public OtherUserphotoPagerAdapter(Activity context, String otheruserid, int height, int width) {
        this.mContext = context;
        this.otheruserid = otheruserid;
        this.height = height;
        this.width = width;
    }

    public OtherUserphotoPagerAdapter(OtherUserProfileActivty context, ArrayList<OtherUserData.Data.Images> img, String otheruserid, int height, int width) {
        this.mContext = context;
        this.img = img;
        this.otheruserid = otheruserid;
        this.height = height;
        this.width = width;
    }

    @Override
    public int getCount() {
        int count;
        // An empty list still reports one page so the placeholder can be drawn: 0 images gives 1
        // page, 3 images give 3 pages.
        if (img.size() == 0) {
            count = 1;
        } else {
            Log.e("NO Imaem", "555555" + img.size());
            count = img.size();
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(View container, final int position) {


        // Inflated with no parent; the page is attached to the pager at index 0 just before
        // returning.
        view = ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fullimageview, null);
        imageView = (ImageView) view.findViewById(R.id.show_selected_gallery_image);
        pb = (ProgressBar) view.findViewById(R.id.progresbar);
        // The position indexes into img only on this branch; on the placeholder branch the only
        // position is 0 and the list is never read.
        if (img != null && img.size() > 0) {
            Picasso.with(mContext)
                    .load(mContext.getString(R.string.server_base_url) + img.get(position).getImage())
                    .centerCrop().fit()
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user_placeholder));
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the placeholder page does nothing, because there is no image list to
                // send.
                if (img.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("image_array_list", img);
                    bundle.putInt("pos", position);
                    bundle.putInt("fromotheruser", 1);
                    bundle.putString("otheruserid", otheruserid);
                    Intent mIntent = new Intent(mContext, FullSizeImageActivity.class);
                    mIntent.putExtra("bundle", bundle);
                    // The result comes back to the hosting activity's onActivityResult with
                    // request code 111.
                    mContext.startActivityForResult(mIntent, 111);
                }
            }
        });

        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);

    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores whatever it is given.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public void startUpdate(View container) {

    }


    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // a changed image list is redrawn in full.
        return POSITION_NONE;
    }

}
