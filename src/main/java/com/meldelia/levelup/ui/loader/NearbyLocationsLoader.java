package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
public final class NearbyLocationsLoader extends ContentCursorLoader<List<ProximateLocation>> {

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
        super(context, LocationContract.getContentUri(context), selection, selectionArgs, null);
        this.latitude = latitude;
        this.longitude = longitude;
        this.maxSize = maxSize;
    }

    @NonNull
    @Override
    protected List<ProximateLocation> readCursor(@NonNull final Cursor cursor) {
        final List<ProximateLocation> locations = new ArrayList<ProximateLocation>();
        final float[] results = new float[1];
        while (cursor.moveToNext()) {
            final com.meldelia.levelup.core.model.Location location =
                    LocationContract.fromCursor(cursor);
            android.location.Location.distanceBetween(latitude, longitude,
                    location.getLatitude(), location.getLongitude(), results);
            locations.add(new ProximateLocation(location, results[0]));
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

    @NonNull
    @Override
    protected List<ProximateLocation> getDefaultResult() {
        return new ArrayList<ProximateLocation>();
    }
}
