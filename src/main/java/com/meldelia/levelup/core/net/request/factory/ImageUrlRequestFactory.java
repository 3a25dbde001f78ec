package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;

/**
 * Builds requests for images served at URLs the API hands out.
 */
public final class ImageUrlRequestFactory extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever; image URLs are fetched without it.
     */
    public ImageUrlRequestFactory(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }

    /**
     * @param url the image's URL.
     * @param width the width wanted, in density-independent pixels.
     * @param height the height wanted, in density-independent pixels.
     * @return the request for the image at that size ({@code <url>?width=&height=&density=}).
     */
    @NonNull
    public AbstractRequest buildScaledImageRequest(@NonNull final String url,
            @NonNull final String width, @NonNull final String height) {
        final Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("width", width)
                .appendQueryParameter("height", height)
                .appendQueryParameter("density",
                        Float.toString(context.getResources().getDisplayMetrics().density))
                .build();
        return new LevelUpRequest(context, HttpMethod.GET, uri, null);
    }
}
