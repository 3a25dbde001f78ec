package com.meldelia.levelup.core.storage.provider;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * URIs of the logged-in state.
 */
public final class ProviderUris {

    /**
     * The users table. A query projecting only {@link android.provider.BaseColumns#_COUNT} gives one
     * row holding the number of stored users; 0 means logged out.
     *
     * @param context the context.
     * @return the URI of the users table.
     */
    @NonNull
    public static Uri getUri(@NonNull final Context context) {
        return ContentUriBuilder.getUri(context);
    }

    /**
     * @param context the context.
     * @return the URI of the {@code orders} table, the transaction history.
     */
    @NonNull
    public static Uri transactionsUri(@NonNull final Context context) {
        return OrderContract.getContentUri(context);
    }

    private ProviderUris() {
        throw new UnsupportedOperationException();
    }
}
