package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.PaymentPreference;
import com.meldelia.levelup.core.model.factory.json.PaymentPreferenceJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;

/**
 * Builds the request that sets the payment method's preference.
 */
public final class PaymentPreferenceRequestFactory extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever.
     */
    public PaymentPreferenceRequestFactory(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }

    /**
     * @param preference the preference to set.
     * @return {@code PUT v15/payment_preference} with the preference.
     */
    @NonNull
    public AbstractRequest buildSubmitRequest(@NonNull final PaymentPreference preference) {
        return new LevelUpRequest(context, HttpMethod.PUT, "v15", "payment_preference", null,
                new PaymentPreferenceJsonFactory().toRequestSerializer(preference),
                accessTokenRetriever);
    }
}
