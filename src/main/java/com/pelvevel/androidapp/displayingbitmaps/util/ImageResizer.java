/*
 * Decodes images in two passes: first only the bounds, to choose a power-of-two sample size from
 * the target edge, then the pixels at that reduced size. loadImage does this for a resource on the
 * calling thread, and decodeSampledBitmapFromFile does it for a file for ImageFetcher.
 */
package com.pelvevel.androidapp.displayingbitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads resource images into ImageViews, decoded no larger than needed for the given size.
 */
public class ImageResizer {
    protected Context mContext;
    protected int mImageSize;

    /**
     * @param imageSize the target width and height in pixels
     */
    public ImageResizer(Context context, int imageSize) {
        mContext = context;
        mImageSize = imageSize;
    }

    /**
     * @param data the resource id of the image, as an Integer
     */
    public void loadImage(Object data, ImageView imageView) {
        int resId = (Integer) data;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), resId, options);
        // Bounds-only decoding fills outWidth and outHeight without allocating any pixels.
        options.inSampleSize = calculateInSampleSize(options);
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), resId, options));
    }

    /**
     * The largest power of two that keeps both sides of the decoded image at least the target size.
     */
    protected int calculateInSampleSize(BitmapFactory.Options options) {
        int inSampleSize = 1;
        // For a 1000×800 image and a 96-pixel target, 800/2, 800/4 and 800/8 are all at least 96,
        // but 800/16 is 50. The size is therefore 8, and the image decodes at 125×100.
        while (options.outHeight / (inSampleSize * 2) >= mImageSize
                && options.outWidth / (inSampleSize * 2) >= mImageSize) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    protected Bitmap decodeSampledBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options);
        options.inJustDecodeBounds = false;
        // Returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }
}
