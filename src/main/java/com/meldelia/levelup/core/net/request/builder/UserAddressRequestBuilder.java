package com.meldelia.levelup.core.net.request.builder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;

/**
 * Builds requests on the user's addresses.
 */
public final class UserAddressRequestBuilder extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever.
     */
    public UserAddressRequestBuilder(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }

    /**
     * @return the request for the user's addresses ({@code GET v15/user_addresses}), among which
     * the caller picks the newest delivery address.
     */
    @NonNull
    public AbstractRequest mostRecentDeliveryAddresses() {
        return new LevelUpRequest(context, HttpMethod.GET, "v15", "user_addresses", null, null,
                accessTokenRetriever);
    }
}
