package com.meldelia.levelup.core.net.api.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AccessTokenRetriever;

/**
 * What a request builder needs: the context and the access token's retriever.
 */
public abstract class ApiRequestBuilder {

    /**
     * The application context.
     */
    @NonNull
    public final Context context;

    /**
     * The access token's retriever, or null for requests without a token.
     */
    @Nullable
    public final AccessTokenRetriever accessTokenRetriever;

    /**
     * @param context the context.
     * @param accessTokenRetriever the access token's retriever, or null.
     */
    protected ApiRequestBuilder(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        this.context = context.getApplicationContext();
        this.accessTokenRetriever = accessTokenRetriever;
    }
}
