package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;

/**
 * Builds the request for the user's loyalty at a merchant.
 */
public final class LoyaltyRequest extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the access token's retriever.
     */
    public LoyaltyRequest(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }

    /**
     * @param merchantId the merchant.
     * @return GET v15/merchants/{merchantId}/loyalty.
     */
    @NonNull
    public AbstractRequest buildLoyaltyRequest(final int merchantId) {
        return new LoyaltyRequestFactory(context, accessTokenRetriever)
                .buildGetMerchantLoyaltyRequest(merchantId);
    }
}
