/*
 * Glide bitmap transformation that draws each incoming bitmap through one GPUImage filter, fixed
 * when the object is built. Subclasses must call the constructor with their filter, and Glide then
 * calls transform with the source bitmap.
 */
package com.pelvolix.glide_40_transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A Glide transformation that renders the bitmap through a GPUImage filter.
 */
public abstract class GPUFilterTransformation extends BitmapTransformation {

    private Context context;
    private GPUImageFilter filter;

    public GPUFilterTransformation(Context context, BitmapPool pool, GPUImageFilter filter) {
        super(pool);
        // Keeps the application context rather than the caller's, so a transformation Glide holds
        // on to does not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.filter = filter;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A new GPUImage is built on each call, and the filtered copy it renders is returned in
        // place of the input.
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(toTransform);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied();
    }
}
