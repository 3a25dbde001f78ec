package com.meldelia.levelup.core.net.api.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;

/**
 * The builder of the payment token request.
 */
public final class TokenRequestBuilder extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the access token's retriever.
     */
    public TokenRequestBuilder(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }
}
