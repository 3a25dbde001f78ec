package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import com.meldelia.levelup.core.model.CampaignV15;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.factory.json.CampaignJsonFactory;
import com.meldelia.levelup.core.storage.provider.CampaignContract;
import com.meldelia.levelup.core.storage.provider.CampaignUriBuilder;

/**
 * Loads a stored campaign by id, and loads it again when it changes. Callers use it raw, as a
 * loader of the campaign model they cache: a campaign refreshed in the v15 shape (the
 * {@code campaigns_v15} table) loads as a {@link CampaignV15}, any other as a
 * {@link com.meldelia.levelup.core.model.campaign.Campaign} (the {@code campaigns} table).
 *
 * @param <T> the campaign model.
 */
public final class CampaignLoader<T> extends AsyncTaskLoader<T> {

    @NonNull
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    private final long campaignId;

    /**
     * @param context the context.
     * @param campaignId the campaign.
     */
    public CampaignLoader(@NonNull final Context context, final long campaignId) {
        super(context);
        this.campaignId = campaignId;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public T loadInBackground() {
        final String[] args = { Long.toString(campaignId) };
        Cursor cursor = getContext().getContentResolver().query(
                CampaignUriBuilder.getCampaignsUri(getContext()), null, "id = ?", args, null);
        try {
            if (null != cursor && cursor.moveToFirst()) {
                return (T) new CampaignV15(campaignId, string(cursor, "name"),
                        string(cursor, "campaign_type"), string(cursor, "confirmation_html"),
                        string(cursor, "offer_html"), new MonetaryValue(
                                cursor.getLong(cursor.getColumnIndexOrThrow("value_amount"))),
                        string(cursor, "steps"));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        cursor = getContext().getContentResolver().query(
                CampaignContract.getContentUri(getContext()), null, "id = ?", args, null);
        try {
            return null != cursor && cursor.moveToFirst()
                    ? (T) CampaignJsonFactory.fromCursor(cursor) : null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    @Nullable
    private static String string(@NonNull final Cursor cursor, @NonNull final String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    @Override
    protected void onStartLoading() {
        getContext().getContentResolver().unregisterContentObserver(observer);
        getContext().getContentResolver().registerContentObserver(
                CampaignUriBuilder.getCampaignsUri(getContext()), true, observer);
        getContext().getContentResolver().registerContentObserver(
                CampaignContract.getContentUri(getContext()), true, observer);
        forceLoad();
    }

    @Override
    protected void onReset() {
        getContext().getContentResolver().unregisterContentObserver(observer);
    }
}
