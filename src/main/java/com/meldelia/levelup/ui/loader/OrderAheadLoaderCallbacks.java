package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.meldelia.levelup.core.model.orderahead.OrderAheadConfiguration;
import com.meldelia.levelup.ui.loader.OrderAheadConfigurationLoader;

/**
 * The loader callbacks used for reporting an {@code Order Ahead} configuration.
 */
public abstract class OrderAheadLoaderCallbacks
        implements LoaderManager.LoaderCallbacks<OrderAheadConfiguration> {

    /**
     * Stored as given and handed to every OrderAheadConfigurationLoader this class creates.
     */
    private final Context context;

    /**
     * @param context a context.
     */
    public OrderAheadLoaderCallbacks(final Context context) {

        this.context = context;
    }

    @Override
    public final Loader<OrderAheadConfiguration> onCreateLoader(final int id, final Bundle args) {

        return new OrderAheadConfigurationLoader(this.context);
    }

    @Override
    public final void onLoadFinished(
            final Loader<OrderAheadConfiguration> loader, final OrderAheadConfiguration data) {

        // A null configuration is dropped without any callback, so subclasses hear nothing when
        // loading yields no data.
        if (data != null) {
            onConfigurationLoaded(data);
        }
    }

    @Override
    public final void onLoaderReset(final Loader<OrderAheadConfiguration> loader) { }

    /**
     * When the configuration has been loaded and is valid.
     *
     * @param oaConfiguration the configuration.
     */
    protected abstract void onConfigurationLoaded(final OrderAheadConfiguration oaConfiguration);
}
