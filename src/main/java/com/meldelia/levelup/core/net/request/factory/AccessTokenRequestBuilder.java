package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AccessTokenRetriever;

/**
 * Builds requests sent with the user's access token.
 */
public final class AccessTokenRequestBuilder extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever, or null.
     */
    public AccessTokenRequestBuilder(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }
}
