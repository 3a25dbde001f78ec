package com.meldelia.levelup.ui.loader;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * The image loader of the app's web images.
 */
public class WebImageLoader extends ImageLoader {

    /**
     * @param queue the request queue the images are fetched with.
     * @param cache the cache of fetched images.
     */
    public WebImageLoader(@NonNull final RequestQueue queue, @NonNull final ImageCache cache) {
        super(queue, cache);
    }

    /**
     * Told whenever an image has arrived from the network.
     */
    public interface OnImageLoadedListener {

        /**
         * An image has arrived from the network.
         */
        void onImageLoaded();
    }

    /**
     * Told whenever an image has arrived from the network, or null.
     */
    @Nullable
    public OnImageLoadedListener onImageLoadedListener;

    @Override
    public ImageContainer get(final String requestUrl, final ImageListener listener,
            final int maxWidth, final int maxHeight, final ImageView.ScaleType scaleType) {
        return super.get(requestUrl, new ImageListener() {
            @Override
            public void onResponse(final ImageContainer response, final boolean isImmediate) {
                listener.onResponse(response, isImmediate);
                if (!isImmediate && null != response.getBitmap()
                        && null != onImageLoadedListener) {
                    onImageLoadedListener.onImageLoaded();
                }
            }

            @Override
            public void onErrorResponse(final VolleyError error) {
                listener.onErrorResponse(error);
            }
        }, maxWidth, maxHeight, scaleType);
    }
}
