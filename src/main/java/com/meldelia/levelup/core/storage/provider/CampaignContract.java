package com.meldelia.levelup.core.storage.provider;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * The URI of the {@code campaigns} table (rows keyed by {@code id}).
 */
public final class CampaignContract {

    /**
     * @param context the context.
     * @return the URI of the {@code campaigns} table.
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("campaigns").build();
    }

    private CampaignContract() {
        throw new UnsupportedOperationException();
    }
}
