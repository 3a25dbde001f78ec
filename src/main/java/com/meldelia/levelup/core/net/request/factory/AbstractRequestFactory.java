package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AccessTokenRetriever;

/**
 * A factory whose callers build the requests from its context and token retriever.
 */
public abstract class AbstractRequestFactory extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever.
     */
    protected AbstractRequestFactory(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }
}
