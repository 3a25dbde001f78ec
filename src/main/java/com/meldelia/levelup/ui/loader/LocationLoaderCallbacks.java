package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.meldelia.levelup.ui.location.LocationLoader;

/**
 * Simplifies dealing with loaded Locations.
 */
public abstract class LocationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Location> {
    @Override
    public final Loader<Location> onCreateLoader(final int id, final Bundle args) {
        // A new LocationLoader is built on every call, using the application context so the loader
        // does not keep the context returned by getContext().
        return new LocationLoader(getContext().getApplicationContext());
    }

    @Override
    public final void onLoadFinished(final Loader<Location> loader, final Location location) {
        // onLocationReceived always runs first, then exactly one of onLocationAvailable or
        // onNoLocation, chosen by whether location is null.
        onLocationReceived(location);

        if (location != null) {
            onLocationAvailable(location);
        } else {
            onNoLocation();
        }
    }

    @Override
    public final void onLoaderReset(final Loader<Location> loader) {}

    /**
     * @return a {@code Context} to use.
     */
    protected abstract Context getContext();

    /**
     * Always called after any Location loading, regardless of location availability.
     * Might be used to stop progress indicator.
     *
     * @param location the {@code Location}, or {@code null} if none is available.
     */
    protected void onLocationReceived(final Location location) {}

    /**
     * Called when a new {@code Location} is available.
     *
     * @param location the {@code Location}.
     */
    protected void onLocationAvailable(final Location location) {}

    /**
     * Called when no {@code Location} is available.
     */
    protected void onNoLocation() {}
}
