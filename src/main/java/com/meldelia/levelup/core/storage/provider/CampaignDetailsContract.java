package com.meldelia.levelup.core.storage.provider;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

/**
 * Contract of the campaign details table.
 */
public final class CampaignDetailsContract {

    /**
     * The name of the table's row id column.
     */
    static final String COLUMNS = BaseColumns._ID;

    /**
     * @param context the context.
     * @return the URI of the {@code campaign_details} table: one row per {@code campaign_id} and
     * {@code representation_type}, whose {@code details} hold the representation's JSON object.
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("campaign_details")
                .build();
    }

    private CampaignDetailsContract() {
        throw new UnsupportedOperationException();
    }
}
