/*
 * Builds photo pages for a ViewPager. For each image entry it creates an ImageView with the given
 * fixed height. Picasso loads the image into it from the server base address plus the image path,
 * with a placeholder, cropped to fill. The view is added to the pager's container and returned as
 * the page key. destroyItem removes it again.
 */
package com.jalvenex.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.jalvenex.android.R;
import com.jalvenex.android.response.gettersetter.OtherUserData;

import java.util.List;

/**
 * The own profile's and the full-size photo pager: one page per image, loaded from the server
 * address setting and as tall as the given height.
 */
public class ProdcutPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<OtherUserData.Data.Images> images;
    /**
     * This is a pixel height, because it goes straight into LayoutParams. Every page uses it.
     */
    private int height;

    public ProdcutPagerAdapter(Context context, List<OtherUserData.Data.Images> images, int height) {
        this.mContext = context;
        this.images = images;
        this.height = height;
    }

    @Override
    public int getCount() {
        // images must not be null. An empty list gives a pager with no pages.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the ImageView itself, so a plain identity
        // check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // Each page gets a concrete size, full width and the given height. Picasso's fit() needs
        // that size to measure against before it crops.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        Picasso.with(mContext)
                .load(mContext.getString(R.string.server_base_url) + images.get(position).getImage())
                .placeholder(R.drawable.user_placeholder)
                .fit().centerCrop()
                .into(imageView);
        // The view must be in the container before it is returned, or the pager has nothing to
        // show.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the ImageView from instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }
}
