package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import com.meldelia.levelup.core.model.factory.cursor.PaymentMethodCursorFactory;
import com.meldelia.levelup.core.model.paymentmethod.AbstractPaymentMethod;
import com.meldelia.levelup.core.storage.provider.PaymentMethodsColumns;

/**
 * Loads the user's stored payment method (the {@code payment_methods} table), or null if none is
 * stored, and loads it again when the table changes.
 */
public final class PaymentMethodLoader extends AsyncTaskLoader<AbstractPaymentMethod> {

    @NonNull
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    /**
     * @param context the context.
     */
    public PaymentMethodLoader(@NonNull final Context context) {
        super(context);
    }

    @Nullable
    @Override
    public AbstractPaymentMethod loadInBackground() {
        final Cursor cursor = getContext().getContentResolver().query(
                PaymentMethodsColumns.getContentUri(getContext()), null, null, null, null);
        if (null == cursor) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new PaymentMethodCursorFactory().from(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        getContext().getContentResolver().registerContentObserver(
                PaymentMethodsColumns.getContentUri(getContext()), true, observer);
        forceLoad();
    }

    @Override
    protected void onReset() {
        getContext().getContentResolver().unregisterContentObserver(observer);
    }
}
