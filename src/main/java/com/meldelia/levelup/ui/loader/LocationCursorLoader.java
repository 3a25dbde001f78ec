package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.storage.provider.LocationContract;

/**
 * Loads the first stored location that matches a selection, or null, and loads again when the
 * {@code locations} table changes.
 */
public final class LocationCursorLoader extends ContentCursorLoader<Location> {

    /**
     * @param context the context.
     * @param selection the selection on the {@code locations} table.
     * @param selectionArgs the selection's arguments.
     */
    public LocationCursorLoader(@NonNull final Context context, @Nullable final String selection,
            @Nullable final String[] selectionArgs) {
        super(context, LocationContract.getContentUri(context), selection, selectionArgs, null);
    }

    @Nullable
    @Override
    protected Location readCursor(@NonNull final Cursor cursor) {
        return cursor.moveToFirst() ? LocationContract.fromCursor(cursor) : null;
    }

    @Nullable
    @Override
    protected Location getDefaultResult() {
        return null;
    }
}
