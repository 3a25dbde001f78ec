package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;

import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.storage.provider.LocationContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored locations (the {@code locations} table), sorted by name, and loads them again
 * when the table changes.
 */
public final class LocationsLoader extends AsyncTaskLoader<List<Location>> {

    @NonNull
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    /**
     * @param context the context.
     */
    public LocationsLoader(@NonNull final Context context) {
        super(context);
    }

    @NonNull
    @Override
    public List<Location> loadInBackground() {
        final List<Location> locations = new ArrayList<Location>();
        final Cursor cursor = getContext().getContentResolver().query(
                LocationContract.getContentUri(getContext()), null, null, null, "name");
        if (null != cursor) {
            try {
                while (cursor.moveToNext()) {
                    locations.add(LocationContract.fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return locations;
    }

    @Override
    protected void onStartLoading() {
        getContext().getContentResolver().registerContentObserver(
                LocationContract.getContentUri(getContext()), true, observer);
        forceLoad();
    }

    @Override
    protected void onReset() {
        getContext().getContentResolver().unregisterContentObserver(observer);
    }
}
