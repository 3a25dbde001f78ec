package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;

/**
 * Builds the request of the user's loyalty at a merchant.
 */
public final class MerchantRequest extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever.
     */
    public MerchantRequest(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }

    /**
     * @param merchantId the merchant's id.
     * @return the request for {@code merchants/<id>/loyalty}, answered with a loyalty.
     */
    @NonNull
    public AbstractRequest build(@NonNull final Long merchantId) {
        return new LevelUpRequest(context, HttpMethod.GET, "v15",
                "merchants/" + merchantId + "/loyalty", null, null, accessTokenRetriever);
    }
}
