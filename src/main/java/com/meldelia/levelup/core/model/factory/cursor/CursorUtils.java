package com.meldelia.levelup.core.model.factory.cursor;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Reads columns of a cursor's current row by name.
 */
public final class CursorUtils {

    /**
     * @param cursor the cursor, on a row.
     * @param column the column's name.
     * @return the column's value as a string, or null.
     * @throws IllegalArgumentException if the cursor has no such column.
     */
    @Nullable
    public static String getString(@NonNull final Cursor cursor, @NonNull final String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private CursorUtils() {
        throw new UnsupportedOperationException();
    }
}
