/*
 * Glide transformation that runs a bitmap through the GPUImage sketch filter by way of
 * GPUFilterTransformation. It has no settings, so any two instances are equal, hash alike and
 * write the same ID bytes into the disk cache key, which lets their results share cache entries.
 */
package com.pelvolix.glide_40_transformations.gpu;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;

public class SketchFilterTransformation extends GPUFilterTransformation {

    private static final String ID = "com.pelvolix.trans.gpu.SketchFilterTransformation.1";
    private static final int VERSION = 1;
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Uses the bitmap pool of the Glide instance for the given context.
     */
    public SketchFilterTransformation(Context context) {
        this(context, Glide.get(context).getBitmapPool());
    }

    public SketchFilterTransformation(Context context, BitmapPool pool) {
        super(context, pool, new GPUImageSketchFilter());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SketchFilterTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
