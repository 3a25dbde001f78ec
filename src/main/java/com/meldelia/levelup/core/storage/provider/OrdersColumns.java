package com.meldelia.levelup.core.storage.provider;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * The {@code orders} table.
 */
public final class OrdersColumns {

    /**
     * @param context the context.
     * @return the URI of the orders table.
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context) {
        return OrderContract.getContentUri(context);
    }

    private OrdersColumns() {
        throw new UnsupportedOperationException();
    }
}
