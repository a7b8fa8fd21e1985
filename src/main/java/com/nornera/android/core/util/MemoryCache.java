/*
 * Sizes an LRU cache of bitmaps in bytes, based on the device's per-app memory class. The
 * constructor builds that cache, an AtomicBoolean and a WorkerThread named InLocoMemoryCache as
 * locals, without starting the thread. It returns quietly if any of them throws.
 */
package com.nornera.android.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.nornera.android.core.log.LogTags;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class that implements a memory cache
 */
public class MemoryCache implements Cache
{

    private static final String TAG = LogTags.buildTagForClass(Cache.class);

    /**
     * Percent of the app's memory class given to the cache.
     */
    private static int cacheFraction = 7;

    public MemoryCache(Context context)
    {
        try
        {
            LruBitmapCache lruBitmapCache = new LruBitmapCache(context);

            AtomicBoolean isReady = new AtomicBoolean();

            WorkerThread workerThread = new WorkerThread("InLocoMemoryCache");
        }
        catch (Throwable t)
        {
            return;
        }
    }

    private static class LruBitmapCache extends LruCache
    {

        LruBitmapCache(Context context)
        {
            super(calculateCacheSize(context));
        }

        protected int getBitmapSize(String key, Bitmap bitmap)
        {
            return bitmap.getByteCount();
        }

        @Override
        protected int sizeOf(Object key, Object bitmap)
        {
            // Keys must be Strings and values Bitmaps, or the casts throw ClassCastException.
            return getBitmapSize((String) key, (Bitmap) bitmap);
        }

        private static int calculateCacheSize(Context ctx)
        {
            // Upper bound of the cache size, in megabytes
            final int memClass = 10;

            if (ctx != null)
            {
                ActivityManager am = ((ActivityManager)
                        ctx.getSystemService(Context.ACTIVITY_SERVICE));
                boolean largeHeap = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
                int deviceMemClass = am.getMemoryClass();

                if (largeHeap)
                {
                    // Apps that request a large heap get the larger memory class.
                    deviceMemClass = am.getLargeMemoryClass();
                }

                long availableMem = 1024L * 1024L * deviceMemClass;
                double cacheSize = availableMem * cacheFraction / 100d;

                // A 64 MB class gives 67108864 times 7 over 100, about 4.7 million bytes. A 256 MB
                // class gives about 18.8 million bytes, which is capped at 10485760.
                return Math.min((int) cacheSize, 1024 * 1024 * memClass);
            }

            return 1024 * 1024 * memClass;
        }
    }

}
