package com.meldelia.levelup.core.net.request.builder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AccessTokenRetriever;

/**
 * Builds requests sent with the user's access token.
 */
public final class AuthenticatedRequestBuilder extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the access token's retriever.
     */
    public AuthenticatedRequestBuilder(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }
}
