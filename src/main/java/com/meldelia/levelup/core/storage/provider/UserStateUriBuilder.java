package com.meldelia.levelup.core.storage.provider;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * The {@code user_states} table, keyed by {@code campaign_id}.
 */
public final class UserStateUriBuilder {

    /**
     * @param context the context.
     * @return the URI of the user states table.
     */
    @NonNull
    public static Uri getUserStateUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("user_states").build();
    }

    private UserStateUriBuilder() {
        throw new UnsupportedOperationException();
    }
}
