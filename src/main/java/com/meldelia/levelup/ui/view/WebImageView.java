package com.meldelia.levelup.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.meldelia.levelup.ui.loader.WebImageLoader;

/**
 * An image view that shows an image loaded from a URL.
 */
public class WebImageView extends NetworkImageView {

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public WebImageView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image at the URL once it has loaded; a null URL clears the image request.
     *
     * @param url the image's URL, or null.
     * @param imageLoader the loader that fetches it.
     */
    public void loadImage(@Nullable final String url, @NonNull final WebImageLoader imageLoader) {
        setImageUrl(url, imageLoader);
    }
}
