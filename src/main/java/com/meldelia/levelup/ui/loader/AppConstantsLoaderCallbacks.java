package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.meldelia.levelup.core.model.AppConstants;
import com.meldelia.levelup.ui.loader.AppConstantsLoader;

public class AppConstantsLoaderCallbacks implements LoaderManager.LoaderCallbacks<AppConstants> {
    private final Context context;

    public AppConstantsLoaderCallbacks(final Context context) {
        // Only the application context is kept, so this object and its loaders do not hold on to
        // the context passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public final Loader<AppConstants> onCreateLoader(final int id, final Bundle args) {
        return new AppConstantsLoader(this.context);
    }

    @Override
    public final void onLoadFinished(final Loader<AppConstants> loader, final AppConstants data) {
        // Null data triggers neither callback.
        if (data != null) {
            final int[] merchantIds = data.getDisplayMerchantIds();

            // A null or empty ID list skips onDisplayMerchantId; only the first ID is reported,
            // e.g. {12, 40} reports 12.
            if (merchantIds != null && merchantIds.length > 0) {
                onDisplayMerchantId(merchantIds[0]);
            }

            onConstantsLoaded(data);
        }
    }

    @Override
    public final void onLoaderReset(final Loader<AppConstants> loader) {}

    /**
     * Invoked with the first display merchant ID when the App Constants are known and contain
     * one, before the callback is made to {@link #onConstantsLoaded(AppConstants)}
     */
    protected void onDisplayMerchantId(final int id) {}

    /**
     * Invoked when the App Constants have been loaded.
     */
    protected void onConstantsLoaded(final AppConstants constants) {}
}
