package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import com.meldelia.levelup.core.storage.provider.LocationContract;
import com.meldelia.levelup.ui.model.ProximateLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored locations that match a selection, by merchant name, with no distance (-1), and
 * loads again when the {@code locations} table changes.
 */
public final class AllLocationsLoader extends AsyncTaskLoader<List<ProximateLocation>> {

    @NonNull
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    @Nullable
    private final String selection;

    @Nullable
    private final String[] selectionArgs;

    /**
     * @param context the context.
     * @param selection the selection on the {@code locations} table, or null for all.
     * @param selectionArgs the selection's arguments, or null.
     */
    public AllLocationsLoader(@NonNull final Context context, @Nullable final String selection,
            @Nullable final String[] selectionArgs) {
        super(context);
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    @NonNull
    @Override
    public List<ProximateLocation> loadInBackground() {
        final List<ProximateLocation> locations = new ArrayList<ProximateLocation>();
        final Cursor cursor = getContext().getContentResolver().query(
                LocationContract.getContentUri(getContext()), null, selection, selectionArgs,
                "merchant_name, name");
        if (null != cursor) {
            try {
                while (cursor.moveToNext()) {
                    locations.add(new ProximateLocation(LocationContract.fromCursor(cursor), -1));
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
