/*
 * Lists the cart lines through the ContentCursorLoader base, which queries off the main thread,
 * closes the cursor and reloads when the cart URI changes.
 */
package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;
import com.meldelia.levelup.core.storage.provider.CartItemContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the order-ahead cart lines, in the order they were added, and again on each change.
 */
public final class CartItemsLoader extends ContentCursorLoader<List<OrderAheadCartItem>> {

    /**
     * @param context the context.
     */
    public CartItemsLoader(@NonNull final Context context) {
        // No selection is given, so every row is read, and sorting by BaseColumns._ID returns the
        // rows in row id order.
        super(context, CartItemContract.contentUri(context), null, null, BaseColumns._ID);
    }

    @Override
    protected List<OrderAheadCartItem> readCursor(@NonNull final Cursor cursor) {
        final List<OrderAheadCartItem> items = new ArrayList<OrderAheadCartItem>();
        // Each row becomes one item via CartItemContract.fromCursor. An empty cart yields an empty
        // list, and a null cursor does too through getDefaultResult, so callers never get null.
        while (cursor.moveToNext()) {
            items.add(CartItemContract.fromCursor(cursor));
        }
        return items;
    }

    @Override
    protected List<OrderAheadCartItem> getDefaultResult() {
        return new ArrayList<OrderAheadCartItem>();
    }
}
