package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.util.ArgumentUtils;

/**
 * Builds the request for the user's loyalty at a merchant.
 */
public final class LoyaltyRequestFactory extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the access token's retriever.
     */
    public LoyaltyRequestFactory(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }

    /**
     * @param merchantId the merchant.
     * @return GET v15/merchants/{merchantId}/loyalty.
     */
    @NonNull
    public AbstractRequest buildGetMerchantLoyaltyRequest(final long merchantId) {
        return new LevelUpRequest(context, HttpMethod.GET, "v15",
                ArgumentUtils.format("merchants/%d/loyalty", merchantId), null, null,
                accessTokenRetriever);
    }
}
