/*
 * Keeps one process-wide loader, built on the application context, that turns asset paths into
 * BitmapDrawables. loadDrawable answers from an LruCache when it can. Otherwise it queues a decode
 * on a single background thread and returns null, and the result is cached and handed to the
 * ImageRequest from the main thread. Cache writes and request callbacks therefore happen only on
 * the main thread, and decodes run one at a time in the order they were asked for.
 */
package com.mivorio.dev518376.app530755;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the drawables of assets by their path. Decoded drawables are cached; a decode runs off
 * the main thread and its result is handed to the request on the main thread.
 */
public class BitmapLoader
{
    private static BitmapLoader instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    // Sized in kilobytes: an eighth of the memory that the app may use.
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8192))
            {
                @Override
                protected int sizeOf(String key, BitmapDrawable drawable)
                {
                    // Sizes are in KB to match the limit: a 25600-byte bitmap counts 25 + 1 = 26,
                    // and the +1 keeps a tiny bitmap from counting 0.
                    return drawable.getBitmap().getByteCount() / 1024 + 1;
                }
            };

    private BitmapLoader(Context context)
    {
        this.context = context;
    }

    public static synchronized BitmapLoader getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is kept, not the caller's, so the singleton outlives any
            // Activity that first asked for it.
            instance = new BitmapLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset key, or null after starting its decode.
     */
    public BitmapDrawable loadDrawable(final String key, final ImageRequest request)
    {
        BitmapDrawable cached = cache.get(key);
        if (cached != null)
        {
            return cached;
        }
        // Two requests for the same key made before its decode ends both decode, and the later put
        // replaces the earlier drawable in the cache.
        decoder.execute(new Runnable()
        {
            public void run()
            {
                final BitmapDrawable drawable = decode(key);
                if (drawable == null)
                {
                    // A failed decode posts nothing, so the request is never called and its view
                    // keeps its tag.
                    return;
                }
                mainHandler.post(new Runnable()
                {
                    public void run()
                    {
                        // Caching on the main thread just before the callback means any bind that
                        // runs after this point finds the drawable in the cache.
                        cache.put(key, drawable);
                        request.onLoaded(drawable);
                    }
                });
            }
        });
        return null;
    }

    private BitmapDrawable decode(String key)
    {
        try
        {
            InputStream stream = context.getAssets().open(key);
            try
            {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // decodeStream gives null for data it can't decode, and that null is passed on
                // just like the IOException case.
                return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
            }
            finally
            {
                // Closed in finally, so the asset stream is released whether decoding returns or
                // throws.
                stream.close();
            }
        }
        catch (IOException e)
        {
            Log.w("BitmapLoader", "Cannot read " + key, e);
            return null;
        }
    }
}
