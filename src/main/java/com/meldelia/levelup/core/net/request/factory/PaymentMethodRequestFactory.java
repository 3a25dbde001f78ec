package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;

/**
 * Builds the request for the user's payment method, {@code GET v15/payment_method}.
 */
public final class PaymentMethodRequestFactory {

    @NonNull
    private final Context context;

    @Nullable
    private final AccessTokenRetriever accessTokenRetriever;

    /**
     * @param context the context.
     * @param accessTokenRetriever the access token's retriever.
     */
    public PaymentMethodRequestFactory(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        this.context = context.getApplicationContext();
        this.accessTokenRetriever = accessTokenRetriever;
    }

    /**
     * @return the request for the user's payment method.
     */
    @NonNull
    public AbstractRequest buildRequest() {
        return new LevelUpRequest(context, HttpMethod.GET, "v15", "payment_method", null, null,
                accessTokenRetriever);
    }
}
