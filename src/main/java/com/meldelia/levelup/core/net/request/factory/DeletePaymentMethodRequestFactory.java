package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;

/**
 * Requests on the user's payment method. Its callers build the removal themselves; this factory
 * builds the request that fetches the method.
 */
public final class DeletePaymentMethodRequestFactory extends ApiRequestBuilder {

    /**
     * The payment method's endpoint.
     */
    static final String ENDPOINT = "payment_method";

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever.
     */
    public DeletePaymentMethodRequestFactory(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }

    /**
     * @return the request that gets the user's payment method.
     */
    @NonNull
    public AbstractRequest buildRequest() {
        return new LevelUpRequest(context, HttpMethod.GET, "v15", ENDPOINT, null, null,
                accessTokenRetriever);
    }
}
