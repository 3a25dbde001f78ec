package com.meldelia.levelup.core.model.factory.cursor;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.orderahead.RecentlyCompletedOrder;
import com.meldelia.levelup.core.storage.exception.ModelStorageException;

/**
 * Reads a {@link RecentlyCompletedOrder} from the current row of a
 * {@code recently_completed_orders} cursor.
 */
public final class RecentlyCompletedOrderCursorFactory {

    /**
     * @param context the context.
     */
    public RecentlyCompletedOrderCursorFactory(@NonNull final Context context) {
        // The rows hold everything; the context is not needed to read them.
    }

    /**
     * @param cursor a cursor on a {@code recently_completed_orders} row.
     * @return the order.
     * @throws IllegalStateException caused by a {@link ModelStorageException} when the row lacks
     *         its number or URL.
     */
    @NonNull
    public RecentlyCompletedOrder from(@NonNull final Cursor cursor) {
        final int number = cursor.getColumnIndex("order_number");
        final int url = cursor.getColumnIndex("order_url");
        if (-1 == number || -1 == url || cursor.isNull(number) || cursor.isNull(url)) {
            throw new IllegalStateException(
                    new ModelStorageException("recently completed order without number or URL"));
        }
        return new RecentlyCompletedOrder(cursor.getString(number), cursor.getString(url),
                cursor.getLong(cursor.getColumnIndexOrThrow("ready_time")));
    }
}
