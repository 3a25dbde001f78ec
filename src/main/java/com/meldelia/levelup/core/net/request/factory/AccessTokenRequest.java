package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;

/**
 * Builds the requests on the current user.
 */
public final class AccessTokenRequest {

    /**
     * The current user's endpoint.
     */
    static final String ENDPOINT_CURRENT_USER = "users/me";

    @NonNull
    private final Context context;

    @Nullable
    private final AccessTokenRetriever accessTokenRetriever;

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever, or null for requests without a token.
     */
    public AccessTokenRequest(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        this.context = context.getApplicationContext();
        this.accessTokenRetriever = accessTokenRetriever;
    }

    /**
     * @return the request that gets the current user.
     */
    @NonNull
    public AbstractRequest newUserRequest() {
        return new LevelUpRequest(context, HttpMethod.GET, "v15", ENDPOINT_CURRENT_USER, null, null,
                accessTokenRetriever);
    }
}
