package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AccessTokenRetriever;

/**
 * Base of the request builders: holds what a {@link com.meldelia.levelup.core.net.LevelUpRequest}
 * is built with, the application context and the access token's retriever.
 */
public abstract class ApiRequestBuilder {

    /**
     * The application context.
     */
    @NonNull
    public final Context context;

    /**
     * The access token's retriever, or null for requests sent without a token.
     */
    @Nullable
    public final AccessTokenRetriever accessTokenRetriever;

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever, or null.
     */
    protected ApiRequestBuilder(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        this.context = context.getApplicationContext();
        this.accessTokenRetriever = accessTokenRetriever;
    }
}
