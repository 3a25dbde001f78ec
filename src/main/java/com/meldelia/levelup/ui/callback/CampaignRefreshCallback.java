package com.meldelia.levelup.ui.callback;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.campaign.Campaign;
import com.meldelia.levelup.core.model.factory.json.CampaignJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.CampaignContract;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes a campaign: parses {@code {"campaign": {...}}} and stores it in the {@code campaigns}
 * table, keyed by {@code id}.
 */
public final class CampaignRefreshCallback extends AbstractRetryingRefreshCallback<Campaign> {

    /**
     * Parcelable creator.
     */
    public static final Creator<CampaignRefreshCallback> CREATOR =
            createCreator(CampaignRefreshCallback.class);

    /**
     * @param request the campaign request.
     * @param tag the tag of the worker that runs it.
     */
    public CampaignRefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String tag) {
        super(request, tag);
    }

    /**
     * @param in the parcel to read from.
     */
    public CampaignRefreshCallback(@NonNull final Parcel in) {
        super(in);
    }

    /**
     * Parses a campaign answer and stores the campaign.
     *
     * @param context the context.
     * @param response the answer.
     * @return the campaign.
     * @throws JSONException if the body holds no campaign.
     */
    @NonNull
    public static Parcelable parseCampaignResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        final Campaign campaign = new CampaignJsonFactory().from(new JSONObject(response.body));
        ProviderSelectionBuilder.insertOrUpdate(context, CampaignContract.getContentUri(context),
                CampaignJsonFactory.toContentValues(campaign), "id");
        return campaign;
    }

    @Override
    protected Campaign parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        return (Campaign) parseCampaignResponse(context, response);
    }
}
