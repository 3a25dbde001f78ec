package com.meldelia.levelup.core.net.request.builder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;

/**
 * Holds what the order-ahead requests are built with: the context and the token's retriever.
 */
public final class OrderAheadRequestBuilder extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever.
     */
    public OrderAheadRequestBuilder(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }
}
