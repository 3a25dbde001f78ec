package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.storage.provider.LocationContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored locations (the {@code locations} table), sorted by name, and loads them again
 * when the table changes.
 */
public final class LocationsLoader extends ContentCursorLoader<List<Location>> {

    /**
     * @param context the context.
     */
    public LocationsLoader(@NonNull final Context context) {
        super(context, LocationContract.getContentUri(context), null, null, "name");
    }

    @NonNull
    @Override
    protected List<Location> readCursor(@NonNull final Cursor cursor) {
        final List<Location> locations = new ArrayList<Location>();
        while (cursor.moveToNext()) {
            locations.add(LocationContract.fromCursor(cursor));
        }
        return locations;
    }

    @NonNull
    @Override
    protected List<Location> getDefaultResult() {
        return new ArrayList<Location>();
    }
}
