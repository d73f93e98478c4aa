/*
 * A Glide bitmap transformation that crops to a circle with Glide's own circleCrop at the
 * requested output size.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Crops a picture to the circle that fits the view.
 */
public class CropCircleTransformation extends BitmapTransformation {
    /**
     * The class name as bytes, fed into the disk cache key so cached circles are kept apart from
     * other transformations' results.
     */
    private static final byte[] ID = CropCircleTransformation.class.getName().getBytes();

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
    }

    /**
     * The transformation has no state, so any two instances are equal and share cache entries;
     * hashCode uses the same class name to agree with this.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CropCircleTransformation;
    }

    @Override
    public int hashCode() {
        return CropCircleTransformation.class.getName().hashCode();
    }
}
