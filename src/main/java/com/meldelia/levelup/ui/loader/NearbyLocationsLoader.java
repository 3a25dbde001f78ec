package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import com.meldelia.levelup.core.storage.provider.LocationContract;
import com.meldelia.levelup.ui.model.ProximateLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the stored locations that match a selection, nearest to a point first, each with its
 * distance in meters, and loads again when the {@code locations} table changes.
 */
public final class NearbyLocationsLoader extends AsyncTaskLoader<List<ProximateLocation>> {

    @NonNull
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    @Nullable
    private final String selection;

    @Nullable
    private final String[] selectionArgs;

    private final double latitude;

    private final double longitude;

    private final int maxSize;

    /**
     * @param context the context.
     * @param selection the selection on the {@code locations} table, or null for all.
     * @param selectionArgs the selection's arguments, or null.
     * @param latitude the point's latitude.
     * @param longitude the point's longitude.
     * @param maxSize the most locations to load.
     */
    public NearbyLocationsLoader(@NonNull final Context context, @Nullable final String selection,
            @Nullable final String[] selectionArgs, final double latitude,
            final double longitude, final int maxSize) {
        super(context);
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.latitude = latitude;
        this.longitude = longitude;
        this.maxSize = maxSize;
    }

    @NonNull
    @Override
    public List<ProximateLocation> loadInBackground() {
        final List<ProximateLocation> locations = new ArrayList<ProximateLocation>();
        final Cursor cursor = getContext().getContentResolver().query(
                LocationContract.getContentUri(getContext()), null, selection, selectionArgs,
                null);
        if (null != cursor) {
            try {
                final float[] results = new float[1];
                while (cursor.moveToNext()) {
                    final com.meldelia.levelup.core.model.Location location =
                            LocationContract.fromCursor(cursor);
                    android.location.Location.distanceBetween(latitude, longitude,
                            location.getLatitude(), location.getLongitude(), results);
                    locations.add(new ProximateLocation(location, results[0]));
                }
            } finally {
                cursor.close();
            }
        }
        Collections.sort(locations, new Comparator<ProximateLocation>() {
            @Override
            public int compare(final ProximateLocation lhs, final ProximateLocation rhs) {
                return Float.compare(lhs.distance, rhs.distance);
            }
        });
        return locations.size() > maxSize ? new ArrayList<ProximateLocation>(
                locations.subList(0, maxSize)) : locations;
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
