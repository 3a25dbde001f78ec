package com.meldelia.levelup.core.storage.provider;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * The {@code campaigns_v15} table, keyed by {@code id}.
 */
public final class CampaignUriBuilder {

    /**
     * @param context the context.
     * @return the URI of the v15 campaigns table.
     */
    @NonNull
    public static Uri getCampaignsUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("campaigns_v15")
                .build();
    }

    private CampaignUriBuilder() {
        throw new UnsupportedOperationException();
    }
}
