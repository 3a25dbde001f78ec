package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.storage.provider.ContentUriResolver;

/**
 * Loads whether payment is enabled: true once a payment token is stored, null while none is
 * (before the first token refresh, or after the server refused one). Loads again when the
 * {@code payment_tokens} table changes.
 */
public final class PaymentTokenLoader extends ContentCursorLoader<Boolean> {

    /**
     * @param context the context.
     */
    public PaymentTokenLoader(@NonNull final Context context) {
        super(context, ContentUriResolver.getContentUri(context), null, null, null);
    }

    @Nullable
    @Override
    protected Boolean readCursor(@NonNull final Cursor cursor) {
        return cursor.moveToFirst() ? Boolean.TRUE : null;
    }

    @Nullable
    @Override
    protected Boolean getDefaultResult() {
        return null;
    }
}
