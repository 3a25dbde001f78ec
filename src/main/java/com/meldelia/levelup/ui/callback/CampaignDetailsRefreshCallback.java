/*
 * Stores one representation of a campaign's details as the outcome of a refresh. The campaign id
 * and representation name are set at construction and written to the parcel after the parent's
 * fields, so the callback can be saved and restored along with its request. parseResponse keeps
 * only the object under the representation's key and writes it into the row for that campaign and
 * representation, creating the row when none exists.
 */
package com.meldelia.levelup.ui.callback;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.CampaignDetailsContract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes a campaign's details in one representation: stores the answer
 * ({@code {"<representation>": {...}}}) in the {@code campaign_details} table, one row per
 * campaign and representation.
 */
public final class CampaignDetailsRefreshCallback extends
        AbstractRetryingRefreshCallback<Parcelable> {

    /**
     * Parcelable creator.
     */
    public static final Creator<CampaignDetailsRefreshCallback> CREATOR =
            createCreator(CampaignDetailsRefreshCallback.class);

    private final long campaignId;

    @NonNull
    private final String representation;

    /**
     * @param request the campaign details request.
     * @param tag the tag of the worker that runs it.
     * @param campaignId the campaign.
     * @param representation the representation requested.
     */
    public CampaignDetailsRefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String tag, final long campaignId,
            @NonNull final String representation) {
        super(request, tag);
        this.campaignId = campaignId;
        this.representation = representation;
    }

    /**
     * @param in the parcel.
     */
    public CampaignDetailsRefreshCallback(@NonNull final Parcel in) {
        // Reads in the order writeToParcel writes: the parent's fields, then campaignId, then
        // representation.
        super(in);
        campaignId = in.readLong();
        representation = in.readString();
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(campaignId);
        dest.writeString(representation);
    }

    @Override
    protected Parcelable parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        // Only the representation's object is kept, re-wrapped under its key: {"full": {...},
        // "meta": ...} is stored as {"full": {...}}. A missing key throws JSONException.
        final JSONObject details = new JSONObject().put(representation,
                new JSONObject(response.body).getJSONObject(representation));
        final ContentValues values = new ContentValues(3);
        values.put("campaign_id", campaignId);
        values.put("representation_type", representation);
        values.put("details", details.toString());
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = CampaignDetailsContract.getContentUri(context);
        // The row is updated first, and inserted only when no row matches this campaign and
        // representation, so a refresh overwrites the existing row rather than adding another.
        if (0 == resolver.update(uri, values, "campaign_id = ? AND representation_type = ?",
                new String[] { Long.toString(campaignId), representation })) {
            resolver.insert(uri, values);
        }
        // The details live only in the provider, so no parsed result is returned.
        return null;
    }
}
