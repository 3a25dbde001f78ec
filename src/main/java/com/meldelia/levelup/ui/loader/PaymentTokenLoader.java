package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import com.meldelia.levelup.core.storage.provider.ContentUriResolver;

/**
 * Loads whether payment is enabled: true once a payment token is stored, null while none is
 * (before the first token refresh, or after the server refused one). Loads again when the
 * {@code payment_tokens} table changes.
 */
public final class PaymentTokenLoader extends AsyncTaskLoader<Boolean> {

    @NonNull
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    /**
     * @param context the context.
     */
    public PaymentTokenLoader(@NonNull final Context context) {
        super(context);
    }

    @Nullable
    @Override
    public Boolean loadInBackground() {
        final Cursor cursor = getContext().getContentResolver().query(
                ContentUriResolver.getContentUri(getContext()), new String[] { "data" }, null,
                null, null);
        if (null == cursor) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? Boolean.TRUE : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        getContext().getContentResolver().registerContentObserver(
                ContentUriResolver.getContentUri(getContext()), true, observer);
        forceLoad();
    }

    @Override
    protected void onReset() {
        getContext().getContentResolver().unregisterContentObserver(observer);
    }
}
