package com.meldelia.levelup.core.model.factory.cursor;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.PaymentToken;
import com.meldelia.levelup.core.storage.exception.ModelStorageException;

/**
 * Reads a {@link PaymentToken} from the current row of a {@code payment_tokens} cursor.
 */
public final class PaymentTokenCursorFactory {

    /**
     * @param context the context.
     */
    public PaymentTokenCursorFactory(@NonNull final Context context) {
        // The rows hold everything; the context is not needed to read them.
    }

    /**
     * @param cursor a cursor on a {@code payment_tokens} row.
     * @return the payment token.
     * @throws IllegalStateException caused by a {@link ModelStorageException} when the row lacks
     *         a column or its data.
     */
    @NonNull
    public PaymentToken from(@NonNull final Cursor cursor) {
        final int data = cursor.getColumnIndex("data");
        if (-1 == data || cursor.isNull(data)) {
            throw new IllegalStateException(new ModelStorageException("payment token without data"));
        }
        return new PaymentToken(cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                cursor.getString(data), string(cursor, "action"), string(cursor, "message"));
    }

    private static String string(@NonNull final Cursor cursor, @NonNull final String column) {
        final int index = cursor.getColumnIndex(column);
        return -1 == index ? null : cursor.getString(index);
    }
}
