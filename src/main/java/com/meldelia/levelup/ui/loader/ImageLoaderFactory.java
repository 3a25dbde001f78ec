/*
 * Keeps one WebImageLoader per application context in static fields and rebuilds it when called
 * with a different application. The loader fetches through the application's RequestQueue when the
 * application is a VolleyApplication, and through a new Volley queue otherwise. It caches bitmaps
 * in a small in-memory LRU map keyed by URL.
 */
package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.meldelia.levelup.ui.application.VolleyApplication;

/**
 * Gives the app's image loader: one per application, fetching through the application's request
 * queue
 * and keeping recent images in memory.
 */
public final class ImageLoaderFactory {

    /**
     * LruCache counts entries here because sizeOf is not overridden, so at most 32 bitmaps are
     * kept whatever their byte size.
     */
    private static final int CACHE_SIZE = 32;

    private static Context sApplication;

    private static WebImageLoader sImageLoader;

    /**
     * @param context the context.
     * @return the image loader.
     */
    @NonNull
    public static synchronized WebImageLoader getImageLoader(@NonNull final Context context) {
        final Context app = context.getApplicationContext();
        // Contexts are compared by identity. A different application context replaces the loader,
        // its queue choice and its cache.
        if (null == sImageLoader || app != sApplication) {
            sApplication = app;
            final RequestQueue queue = app instanceof VolleyApplication
                    ? ((VolleyApplication) app).getRequestQueue() : Volley.newRequestQueue(app);
            sImageLoader = new WebImageLoader(queue, new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> cache =
                        new LruCache<String, Bitmap>(CACHE_SIZE);

                @Override
                public Bitmap getBitmap(final String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(final String url, final Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return sImageLoader;
    }

    /**
     * Only static access is meant: constructing an instance throws.
     */
    private ImageLoaderFactory() {
        throw new UnsupportedOperationException();
    }
}
