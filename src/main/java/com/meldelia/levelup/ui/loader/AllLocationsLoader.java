package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.storage.provider.LocationContract;
import com.meldelia.levelup.ui.model.ProximateLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored locations that match a selection, by merchant name, with no distance (-1), and
 * loads again when the {@code locations} table changes.
 */
public final class AllLocationsLoader extends ContentCursorLoader<List<ProximateLocation>> {

    /**
     * @param context the context.
     * @param selection the selection on the {@code locations} table, or null for all.
     * @param selectionArgs the selection's arguments, or null.
     */
    public AllLocationsLoader(@NonNull final Context context, @Nullable final String selection,
            @Nullable final String[] selectionArgs) {
        super(context, LocationContract.getContentUri(context), selection, selectionArgs,
                "merchant_name, name");
    }

    @NonNull
    @Override
    protected List<ProximateLocation> readCursor(@NonNull final Cursor cursor) {
        final List<ProximateLocation> locations = new ArrayList<ProximateLocation>();
        while (cursor.moveToNext()) {
            locations.add(new ProximateLocation(LocationContract.fromCursor(cursor), -1));
        }
        return locations;
    }

    @NonNull
    @Override
    protected List<ProximateLocation> getDefaultResult() {
        return new ArrayList<ProximateLocation>();
    }
}
