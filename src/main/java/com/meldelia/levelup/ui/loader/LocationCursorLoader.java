package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.storage.provider.LocationContract;

/**
 * Loads the first stored location that matches a selection, or null, and loads again when the
 * {@code locations} table changes.
 */
public final class LocationCursorLoader extends AsyncTaskLoader<Location> {

    @NonNull
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    @Nullable
    private final String selection;

    @Nullable
    private final String[] selectionArgs;

    /**
     * @param context the context.
     * @param selection the selection on the {@code locations} table.
     * @param selectionArgs the selection's arguments.
     */
    public LocationCursorLoader(@NonNull final Context context, @Nullable final String selection,
            @Nullable final String[] selectionArgs) {
        super(context);
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    @Nullable
    @Override
    public Location loadInBackground() {
        final Cursor cursor = getContext().getContentResolver().query(
                LocationContract.getContentUri(getContext()), null, selection, selectionArgs,
                null);
        if (null == cursor) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? LocationContract.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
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
