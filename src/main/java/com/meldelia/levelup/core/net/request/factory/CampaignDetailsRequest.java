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
 * Builds the request for a campaign's details in one representation.
 */
public final class CampaignDetailsRequest extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the access token's retriever.
     */
    public CampaignDetailsRequest(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }

    /**
     * @param id the campaign.
     * @param representation the representation, e.g. "raw_visit_based_loyalty_v1".
     * @return GET v15/campaigns/{id}/{representation}, answered with
     * {@code {"<representation>": {...}}}.
     */
    @NonNull
    public AbstractRequest buildCampaignDetailsRequest(final long id,
            @NonNull final String representation) {
        return new LevelUpRequest(context, HttpMethod.GET, "v15",
                ArgumentUtils.format("campaigns/%d/%s", id, representation), null, null,
                accessTokenRetriever);
    }
}
