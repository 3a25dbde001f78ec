package com.meldelia.levelup.core.net.request.builder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AccessTokenRetriever;

/**
 * Holds what requests are built with: the context and the access token's retriever (the same
 * base as {@link com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder}).
 */
public abstract class ApiRequestBuilder extends
        com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the access token's retriever, or null.
     */
    protected ApiRequestBuilder(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }
}
