package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;

/**
 * Builds the request for the current user.
 */
public final class UserRequestFactory {

    @NonNull
    private final AccessTokenRequest accessTokenRequest;

    /**
     * @param context the context.
     * @param accessTokenRetriever the access token's retriever.
     */
    public UserRequestFactory(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        accessTokenRequest = new AccessTokenRequest(context, accessTokenRetriever);
    }

    /**
     * @return the request that gets the current user.
     */
    @NonNull
    public AbstractRequest buildRequest() {
        return accessTokenRequest.newUserRequest();
    }
}
