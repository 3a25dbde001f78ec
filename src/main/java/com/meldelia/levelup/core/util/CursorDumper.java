package com.meldelia.levelup.core.util;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;

/**
 * Describes cursors for logging.
 */
public final class CursorDumper {

    private CursorDumper() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * Describes a cursor (row count, position and columns) without moving it.
     *
     * @param cursor the cursor, may be null.
     * @return a one-line description.
     */
    @NonNull
    public static String dump(@Nullable final Cursor cursor) {
        if (null == cursor) {
            return "null cursor";
        }

        if (cursor.isClosed()) {
            return "closed cursor";
        }

        return ArgumentUtils.format("cursor[count=%d, position=%d, columns=%s]",
                cursor.getCount(), cursor.getPosition(),
                Arrays.toString(cursor.getColumnNames()));
    }
}
