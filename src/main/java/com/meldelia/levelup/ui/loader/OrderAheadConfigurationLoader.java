/*
 * Reads the order-ahead configuration through the ContentCursorLoader base, querying the mapper's
 * URI with its selection and reloading whenever that URI changes.
 */
package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.orderahead.OrderAheadConfiguration;
import com.meldelia.levelup.core.storage.provider.OrderAheadConfigurationMapper;

/**
 * Loads the order-ahead configuration row, and again on each change; null when there is none.
 */
public final class OrderAheadConfigurationLoader
        extends ContentCursorLoader<OrderAheadConfiguration> {

    /**
     * @param context the context.
     */
    public OrderAheadConfigurationLoader(@NonNull final Context context) {
        super(context, OrderAheadConfigurationMapper.contentUri(context),
                OrderAheadConfigurationMapper.selection(), null, null);
    }

    @Override
    protected OrderAheadConfiguration readCursor(@NonNull final Cursor cursor) {
        // Only the first row is mapped. An empty result gives null, as a null cursor does, so
        // callers must handle a missing configuration.
        return cursor.moveToFirst() ? OrderAheadConfigurationMapper.fromCursor(cursor) : null;
    }

    @Override
    protected OrderAheadConfiguration getDefaultResult() {
        return null;
    }
}
