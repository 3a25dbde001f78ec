package com.meldelia.levelup.core.storage.provider;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * The {@code categories} table (columns {@code id}, {@code name}).
 */
public final class CategoriesLoaderFactory {

    /**
     * @param context the context.
     * @return the URI of the {@code categories} table.
     */
    @NonNull
    public static Uri create(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("categories").build();
    }

    private CategoriesLoaderFactory() {
        throw new UnsupportedOperationException();
    }
}
