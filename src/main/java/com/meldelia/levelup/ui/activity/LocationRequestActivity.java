package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.request.factory.Request;
import com.meldelia.levelup.ui.fragment.AbstractNearbyLocationsListFragment;
import com.meldelia.levelup.ui.loader.RequestLoader;
import com.meldelia.levelup.ui.location.LocationLoader;
import com.meldelia.levelup.ui.util.IdGenerator;

/**
 * Base class for activities that load the device location and a request
 * through loaders.
 */
public abstract class LocationRequestActivity extends BaseDrawerActivity {

    /**
     * The ID of the location loader.
     */
    protected static final int locationLoaderId;

    /**
     * The ID of the request loader.
     */
    protected static final int requestLoaderId;

    /**
     * Static initialization block for location and request loader IDs.
     */
    static {
        // Assigned once when the class loads, and shared by every subclass instance.
        locationLoaderId = IdGenerator.generateId();
        requestLoaderId = IdGenerator.generateId();
    }

    /**
     * The {@link LoaderManager.LoaderCallbacks} to get the result of the request loader.
     */
    protected final RequestLoaderCallbacks requestLoaderCallbacks = new RequestLoaderCallbacks();

    /**
     * The last-known {@link Location} for use by our callbacks.
     */
    protected Location lastLocation;

    @Override
    protected final void onResumeFragments() {
        super.onResumeFragments();

        // Only the location loader is started here; nothing in this class starts requestLoaderId,
        // which is left to subclasses through requestLoaderCallbacks.
        getSupportLoaderManager().restartLoader(locationLoaderId, null,
                new LocationLoaderCallbacks());
    }

    /**
     * Creates a new {@link Request} to get data from the network.
     *
     * @param context the context used to build the request
     * @return the new request
     */
    @NonNull
    protected abstract Request createRequest(@NonNull Context context);

    /**
     * Callback invoked when the request has completed loading.
     *
     * @param request the loaded request
     */
    protected abstract void onRequestLoaded(@NonNull AbstractRequest request);

    /**
     * Called after the location has been loaded.
     *
     * @return a {@link Runnable} to run after the location has loaded, or
     * {@code null}
     */
    @Nullable
    protected Runnable onRetry() {
        // The default of null means nothing extra runs after the location loads.
        return null;
    }

    /**
     * {@link LoaderManager.LoaderCallbacks} for the {@link RequestLoader}.
     */
    private final class RequestLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<AbstractRequest> {

        @NonNull
        @Override
        public Loader<AbstractRequest> onCreateLoader(final int id,
                                                      final Bundle args) {

            // Uses the application context, which outlives this activity, for the loader and the
            // request.
            final Context context = getApplicationContext();
            return new RequestLoader(context, createRequest(context));
        }

        @Override
        public void onLoadFinished(@NonNull final Loader<AbstractRequest> loader,
                                   final AbstractRequest data) {
            // A null result is dropped, so onRequestLoaded is never given null.
            if (null != data) {
                LocationRequestActivity.this.onRequestLoaded(data);
            }
        }

        @Override
        public void onLoaderReset(final Loader<AbstractRequest> loader) {
            // nothing to do - results are not retained
        }
    }

    /**
     * {@link LoaderManager.LoaderCallbacks} for the {@link LocationLoader}.
     */
    private final class LocationLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Location> {

        @Override
        public Loader<Location> onCreateLoader(final int id,
                                               final Bundle args) {
            return new LocationLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(@NonNull final Loader<Location> loader,
                                   final Location data) {
            final Location location = data;

            // The fragment is looked up with its class name as the tag; if none is attached under
            // that tag, only lastLocation is updated.
            final AbstractNearbyLocationsListFragment fragment = (AbstractNearbyLocationsListFragment) getSupportFragmentManager()
                    .findFragmentByTag(AbstractNearbyLocationsListFragment.class.getName());
            if (null != fragment) {
                fragment.setLocation(location);
            }
            // Stored before the runnable from onRetry runs, so the runnable can read it.
            LocationRequestActivity.this.lastLocation = location;
            final Runnable runnable = onRetry();
            if (runnable != null) {
                runnable.run();
            }
        }

        @Override
        public void onLoaderReset(final Loader<Location> loader) {
            // nothing to do - results are not retained
        }
    }
}
