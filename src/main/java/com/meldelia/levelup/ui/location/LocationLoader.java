package com.meldelia.levelup.ui.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An AsyncTaskLoader subclass for accessing location data.
 */
public final class LocationLoader extends android.support.v4.content.AsyncTaskLoader<Location> {

    private static final List<String> PROVIDERS = Arrays.asList(
            LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER);

    /** The time after which requested location updates are stopped again. */
    private static final long MAX_AGE_MS = TimeUnit.MINUTES.toMillis(2);

    /** The minimum time between location updates. */
    private static final long UPDATE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5);

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper, so the loader
     * must be constructed on a thread that has one. Its only message, what 0, stops updates.
     */
    private final LocationHandler handler = new LocationHandler(this);

    /**
     * Most recently read location.
     */
    private final AtomicReference<Location> lastLocation = new AtomicReference<>();

    /**
     * Kept in a field so that the same listener can be removed again in {@link #stopUpdates()}.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {

            // Only fixes that beat the stored one replace it and trigger onContentChanged(); the
            // first fix after a reset always does, since the stored value is then null.
            if (LocationUtils.isBetterLocation(
                    location, LocationLoader.this.lastLocation.get())) {
                LocationLoader.this.lastLocation.set(location);
                LocationLoader.this.onContentChanged();
            }
        }

        @Override
        public void onProviderDisabled(final String provider) {

            // Disabling any provider clears the stored location, but only while r_2 is true.
            if (LocationLoader.this.isStarted()) {
                LocationLoader.this.lastLocation.set(null);
                LocationLoader.this.onContentChanged();
            }
        }

        @Override
        public void onProviderEnabled(final String provider) { }

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {

            if (LocationLoader.this.isStarted()) {
                // Only OUT_OF_SERVICE clears the location; TEMPORARILY_UNAVAILABLE and AVAILABLE
                // are ignored.
                if (android.location.LocationProvider.OUT_OF_SERVICE == status) {
                    LocationLoader.this.lastLocation.set(null);
                    LocationLoader.this.onContentChanged();
                }
            }
        }
    };

    private final LocationProvider provider;

    /**
     * @param context a context.
     */
    public LocationLoader(final Context context) {
        super(context);

        LocationProvider locProvider;

        // A provider set in LocationUtils.provider takes precedence over the system service.
        if (LocationUtils.provider != null) {
            locProvider = LocationUtils.provider;
        } else {
            final LocationManager manager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            if (manager != null) {
                locProvider = new SystemLocationProvider(context, manager);
            } else {
                // With no LocationManager, provider stays null: no updates are ever requested and
                // the location stays null unless set through deliverResult().
                locProvider = null;
            }
        }
        this.provider = locProvider;
    }

    @Override
    public final void deliverResult(final Location location) {

        // Locations are stored only while not reset and passed to super.deliverResult() only while
        // started.
        if (!isReset()) {
            this.lastLocation.set(location);

            if (isStarted()) {
                super.deliverResult(location);
            }
        }
    }

    @Override
    protected final void onForceLoad() {
        // Removes the listener and any pending stop message first, so repeated calls never
        // register the listener twice or let an old timer stop new updates early.
        stopUpdates();

        // Providers are queried only when no location is cached; a cached one is reused as is.
        if (this.lastLocation.get() == null) {
            for (final String name : PROVIDERS) {
                if ((this.provider != null) && requestUpdates(this.provider, name)) {
                    final Location provider = this.provider.getLastKnownLocation(name);
                    final Location passive =
                            this.provider.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                    // The provider's last fix is used if it beats the passive one; otherwise the
                    // passive fix is stored, even when null. Each enabled provider overwrites the
                    // previous result, so GPS wins over network when both are enabled.
                    if ((provider != null) && LocationUtils.isBetterLocation(provider, passive)) {
                        this.lastLocation.set(provider);
                    } else {
                        this.lastLocation.set(passive);
                    }
                }
            }
        }

        super.onForceLoad();
    }

    @Override
    public final Location loadInBackground() {
        final Location location = this.lastLocation.get();
        return location;
    }

    /**
     * If it's necessary to take into account provider changes, set lastLocation to null to force a
     * registration with available providers.
     */
    @Override
    protected final void onStartLoading() {
        super.onStartLoading();

        if (takeContentChanged()) {
            this.lastLocation.set(null);
        }

        forceLoad();
    }

    @Override
    protected final void onStopLoading() {
        super.onStopLoading();

        cancelLoad();
    }

    @Override
    protected final void onReset() {
        super.onReset();

        onStopLoading();
        stopUpdates();

        // Cleared after the updates stop, so the next load registers with providers again instead
        // of reusing an old fix.
        this.lastLocation.set(null);
    }

    private boolean requestUpdates(final LocationProvider locationProvider, final String name) {
        boolean ret = false;

        try {
            if (locationProvider.isProviderEnabled(name)) {
                locationProvider.requestLocationUpdates(name, UPDATE_INTERVAL_MS, this.listener);

                // Each successful request queues its own stop message after two minutes;
                // stopUpdates removes every what-0 message at once.
                this.handler.sendEmptyMessageDelayed(0, MAX_AGE_MS);

                ret = true;

            }

        } catch (final IllegalArgumentException e) {
            // The provider is unknown; no updates are registered.
        }

        return ret;
    }

    /**
     * Stops location updates from all providers.
     */
    private void stopUpdates() {
        // provider is null when no LocationManager was available.
        if (this.provider != null) {
            this.provider.removeUpdates(this.listener);
        }

        this.handler.removeMessages(0);
    }

    private static final class LocationHandler extends Handler {
        private final LocationLoader owner;

        LocationHandler(final LocationLoader owner) {
            super();

            this.owner = owner;
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 0) {
                this.owner.stopUpdates();
            }
        }
    }
}
