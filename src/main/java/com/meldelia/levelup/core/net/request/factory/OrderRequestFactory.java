package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;

/**
 * Builds the requests on the user's orders.
 */
public final class OrderRequestFactory extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever.
     */
    public OrderRequestFactory(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }

    /**
     * @return the request for the user's orders, newest first (a JSON array of orders).
     */
    @NonNull
    public AbstractRequest buildGetOrdersRequest() {
        return new LevelUpRequest(context, HttpMethod.GET, "v15", "orders", null, null,
                accessTokenRetriever);
    }
}
