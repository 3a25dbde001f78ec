package com.meldelia.levelup.core.storage.provider;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * URI of the app constants table.
 */
public final class AppConstantsUriBuilder {

    /**
     * @param context the context.
     * @return the URI of the {@code app_constants} table.
     */
    @NonNull
    public static Uri build(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("app_constants").build();
    }

    private AppConstantsUriBuilder() {
        throw new UnsupportedOperationException();
    }
}
