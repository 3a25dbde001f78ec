package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;

/**
 * Builds requests on the user's addresses.
 */
public final class UserAddressRequestFactory extends AbstractRequestFactory {

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever.
     */
    public UserAddressRequestFactory(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }

    /**
     * @return the request for the user's addresses ({@code GET v15/user_addresses}).
     */
    @NonNull
    public AbstractRequest buildGetUserAddressesRequest() {
        return new LevelUpRequest(context, HttpMethod.GET, "v15", "user_addresses", null, null,
                accessTokenRetriever);
    }
}
