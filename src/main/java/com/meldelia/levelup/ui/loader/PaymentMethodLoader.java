package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.factory.cursor.PaymentMethodCursorFactory;
import com.meldelia.levelup.core.model.paymentmethod.AbstractPaymentMethod;
import com.meldelia.levelup.core.storage.provider.PaymentMethodsColumns;

/**
 * Loads the user's stored payment method (the {@code payment_methods} table), or null if none is
 * stored, and loads it again when the table changes.
 */
public final class PaymentMethodLoader extends ContentCursorLoader<AbstractPaymentMethod> {

    /**
     * @param context the context.
     */
    public PaymentMethodLoader(@NonNull final Context context) {
        super(context, PaymentMethodsColumns.getContentUri(context), null, null, null);
    }

    @Nullable
    @Override
    protected AbstractPaymentMethod readCursor(@NonNull final Cursor cursor) {
        return cursor.moveToFirst() ? new PaymentMethodCursorFactory().from(cursor) : null;
    }

    @Nullable
    @Override
    protected AbstractPaymentMethod getDefaultResult() {
        return null;
    }
}
