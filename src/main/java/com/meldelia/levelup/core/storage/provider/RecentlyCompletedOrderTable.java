package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.orderahead.RecentlyCompletedOrder;

/**
 * The URI and the rows of the {@code recently_completed_orders} table.
 */
public final class RecentlyCompletedOrderTable {

    /**
     * @param context the context.
     * @return the URI of the {@code recently_completed_orders} table.
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon()
                .appendPath("recently_completed_orders").build();
    }

    /**
     * @param order the order.
     * @return the values of its row; {@code ready_time} is in milliseconds, -1 when unknown.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull final RecentlyCompletedOrder order) {
        final ContentValues values = new ContentValues(3);
        values.put("order_number", order.getOrderNumber());
        values.put("order_url", order.getOrderUrl());
        values.put("ready_time", order.getReadyTime());
        return values;
    }

    /**
     * @return the column that identifies an order, {@code order_url}.
     */
    @NonNull
    public static String getUpsertKey() {
        return "order_url";
    }

    private RecentlyCompletedOrderTable() {
        throw new UnsupportedOperationException();
    }
}
