/*
 * Keeps decoded bitmaps in an LRU memory cache sized in kilobytes, and names one disk file per
 * URL, by MD5 hash, in a cache folder; flush trims that folder to 10MB. getInstance stores the
 * single instance in a retained fragment with no view, found by tag, so callers get the same cache
 * back after a configuration change. Downloading and writing the files is left to the caller,
 * which asks for a file's path with getDiskCacheFile.
 */
package com.pelvevel.androidapp.displayingbitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A memory cache of decoded images and a disk cache folder of downloaded ones. One instance lives
 * in a retained fragment, so it outlives configuration changes.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    private static final long DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

    private LruCache<String, Bitmap> mMemoryCache;
    private File mDiskCacheDir;

    private ImageCache(ImageCacheParams cacheParams) {
        mDiskCacheDir = cacheParams.diskCacheDir;
        mDiskCacheDir.mkdirs();
        mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            // Sizes are counted in kilobytes.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bitmaps under 1KB still count as 1, so every entry uses some of the budget; a
                // 200×200 ARGB_8888 bitmap is 160,000 bytes and counts as 156.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * Only the first call's params build the cache; later calls return the existing instance and
     * ignore theirs. commitAllowingStateLoss lets this run even after state is saved. A fragment
     * re-created by the manager after process death has no cache yet, so one is made for it.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
        }
        if (retainFragment.mImageCache == null) {
            retainFragment.mImageCache = new ImageCache(cacheParams);
        }
        return retainFragment.mImageCache;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    /**
     * The disk cache file of a URL, named by its MD5 hash.
     */
    public File getDiskCacheFile(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
            // %032x keeps leading zeros, so every name is exactly 32 hex digits.
            return new File(mDiskCacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the name is the key's hash code, which different URLs can share.
            return new File(mDiskCacheDir, String.valueOf(key.hashCode()));
        }
    }

    /**
     * Brings the disk cache back within its size, deleting the least recently written files first.
     */
    public void flush() {
        File[] files = mDiskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        // Files are sorted newest first, so the running total counts recent files before old ones.
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long size = 0;
        // Once the total passes 10MB, that file and every older one is deleted. With 6, 3, 2 and 1
        // MB files, newest first, the totals are 6, 9, 11 and 12, so the 2 MB and 1 MB files go.
        for (File file : files) {
            size += file.length();
            if (size > DISK_CACHE_SIZE) {
                file.delete();
            }
        }
    }

    public static class ImageCacheParams {
        /**
         * memCacheSize is in kilobytes, the unit that sizeOf above uses.
         */
        public int memCacheSize = 1024 * 5; // 5MB in kilobytes
        public File diskCacheDir;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /**
         * Sizes the memory cache as a share of the app's maximum memory.
         */
        public void setMemCacheSizePercent(float percent) {
            // maxMemory is in bytes, so a share of 0.25 of 64MB gives 16384 kilobytes.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    /**
     * Holds the cache across configuration changes.
     */
    public static class RetainFragment extends Fragment {
        private ImageCache mImageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the fragment keeps its mImageCache field across activity re-creation.
            setRetainInstance(true);
        }
    }
}
