package com.meldelia.levelup.core.net.request.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;

/**
 * Holds what the access-token requests (the downgrade to a limited token) are built with.
 */
public final class AccessTokenRequestConfig extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the retriever of the user's access token.
     */
    public AccessTokenRequestConfig(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }
}
