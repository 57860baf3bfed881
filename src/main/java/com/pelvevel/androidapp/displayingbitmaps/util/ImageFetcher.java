/*
 * Extends ImageResizer to load URLs. loadImage serves a memory-cache hit at once; otherwise it
 * shows the loading bitmap and starts a BitmapWorkerTask. The task downloads the image into the
 * disk cache if the file is absent, decodes it sampled to the target size, caches it in memory and
 * sets it if the view still wants that URL. addImageCache must be called before any load. The
 * pause and exit flags let the host hold or stop background work.
 */
package com.pelvevel.androidapp.displayingbitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import com.pelvevel.androidapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from URLs into ImageViews in the background, through a memory cache and a disk
 * cache, showing the loading image meanwhile.
 */
public class ImageFetcher extends ImageResizer {
    private static final String TAG = "ImageFetcher";

    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    /**
     * Guards mPauseWork and is the monitor that paused tasks wait on.
     */
    private final Object mPauseWorkLock = new Object();

    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    public void setLoadingImage(int resId) {
        // Until this is called the placeholder is null, so a view that is loading shows no image.
        mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    /**
     * @param data the image URL
     */
    @Override
    public void loadImage(Object data, ImageView imageView) {
        String url = String.valueOf(data);
        // The tag names the image the view wants now, so a task for a recycled row's old URL
        // leaves it alone.
        imageView.setTag(url);
        Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(mLoadingBitmap);
            // The thread-pool executor lets several images load at once instead of one after
            // another.
            new BitmapWorkerTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * While paused, background loads wait before they start.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                // notifyAll wakes every waiting task so that each one checks the flag again.
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * While set, background loads stop early and deliver nothing.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        // Unpausing also wakes tasks waiting in doInBackground, so they see the exit flag and
        // return.
        setPauseWork(false);
    }

    public void flushCache() {
        if (mImageCache != null) {
            mImageCache.flush();
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final String mUrl;
        private final ImageView mImageView;

        BitmapWorkerTask(String url, ImageView imageView) {
            mUrl = url;
            mImageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                // The flag is checked again after each wake-up, so a spurious wake-up or a new
                // pause keeps the task waiting; a cancelled task leaves the loop.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (mExitTasksEarly) {
                return null;
            }
            File file = mImageCache.getDiskCacheFile(mUrl);
            // An existing file skips the download; a failed download yields null, so the view
            // keeps the loading image.
            if (!file.exists() && !download(mUrl, file)) {
                return null;
            }
            Bitmap bitmap = decodeSampledBitmapFromFile(file.getPath());
            if (bitmap != null) {
                // The bitmap is cached even if the view has moved on, so the next request for this
                // URL is a memory hit.
                mImageCache.addBitmapToMemCache(mUrl, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A recycled view carries a newer URL in its tag, so a stale result is dropped here; a
            // null bitmap or the exit flag also leave the view as it is.
            if (bitmap != null && !mExitTasksEarly && mUrl.equals(mImageView.getTag())) {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Downloads the URL into the file, through a temporary file so that no partial image is kept.
     */
    private boolean download(String url, File file) {
        File temp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            // A failed rename returns false, which the worker treats like a failed download.
            return temp.renameTo(file);
        } catch (IOException e) {
            Log.e(TAG, "Error in download - " + e);
            // The partial temp file is removed, so the next attempt starts fresh.
            temp.delete();
            return false;
        } finally {
            Utils.closeHttpConnection(connection);
        }
    }
}
