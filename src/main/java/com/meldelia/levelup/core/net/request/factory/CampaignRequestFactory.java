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
 * Builds the requests for a campaign.
 */
public final class CampaignRequestFactory extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever.
     */
    public CampaignRequestFactory(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }

    /**
     * @param campaignId the campaign's id.
     * @return {@code GET v14/campaigns/<id>}.
     */
    @NonNull
    public AbstractRequest buildGetCampaignRequest(final int campaignId) {
        return new LevelUpRequest(context, HttpMethod.GET, "v14",
                ArgumentUtils.format("campaigns/%d", campaignId), null, null,
                accessTokenRetriever);
    }
}
