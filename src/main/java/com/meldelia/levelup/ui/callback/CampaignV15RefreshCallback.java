/*
 * Turns the answer to a campaign request into a CampaignV15 and writes it to the campaigns
 * provider from inside parseResponse. The JSON is read under the "campaign" key and the model is
 * built from it. The same values are then copied back out of the model into ContentValues, so the
 * stored row and the returned object hold the same fields. The write is an insertOrUpdate keyed on
 * "id", so refreshing one campaign again updates its row instead of adding another.
 */
package com.meldelia.levelup.ui.callback;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.CampaignV15;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.CampaignUriBuilder;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes a v15 campaign ({@code {"campaign": {...}}}) and stores it in the
 * {@code campaigns_v15} table by {@code id}.
 */
public final class CampaignV15RefreshCallback extends AbstractRetryingRefreshCallback<CampaignV15> {

    /**
     * Parcelable creator.
     */
    public static final Creator<CampaignV15RefreshCallback> CREATOR =
            createCreator(CampaignV15RefreshCallback.class);

    /**
     * @param request the campaign request.
     * @param tag the tag of the worker that runs it.
     */
    public CampaignV15RefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String tag) {
        super(request, tag);
    }

    /**
     * @param in the parcel.
     */
    public CampaignV15RefreshCallback(@NonNull final Parcel in) {
        super(in);
    }

    @Override
    protected CampaignV15 parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        final JSONObject json = new JSONObject(response.body).getJSONObject("campaign");
        // steps is optional: optJSONArray gives null when the key is missing or is not an array,
        // and the model then holds null instead of the array's raw JSON text.
        final JSONArray steps = json.optJSONArray("steps");
        // Every other field uses a get call, so a missing or mistyped key throws JSONException
        // before anything is stored; value_amount is read as a long, such as 500, and wrapped in a
        // MonetaryValue.
        final CampaignV15 campaign = new CampaignV15(json.getLong("id"), json.getString("name"),
                json.getString("campaign_type"), json.getString("confirmation_html"),
                json.getString("offer_html"), new MonetaryValue(json.getLong("value_amount")),
                null == steps ? null : steps.toString());
        // Seven columns, one for each put below.
        final ContentValues values = new ContentValues(7);
        values.put("id", campaign.getId());
        values.put("name", campaign.getName());
        values.put("campaign_type", campaign.getCampaignType());
        values.put("confirmation_html", campaign.getConfirmationHtml());
        values.put("offer_html", campaign.getOfferHtml());
        values.put("value_amount", campaign.getValueAmount().getAmount());
        // When the campaign has no steps, this puts a null column.
        values.put("steps", campaign.getSteps());
        ProviderSelectionBuilder.insertOrUpdate(context, CampaignUriBuilder.getCampaignsUri(context),
                values, "id");
        return campaign;
    }
}
