/*
 * Adapts a LocationManager to the LocationProvider interface, forwarding each call straight to the
 * manager with the same provider name. The only value it adds is the minimum distance argument in
 * requestLocationUpdates, fixed at zero.
 */
package com.meldelia.levelup.ui.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * A SystemLocationProvider implements the LocationProvider interface with methods that launch
 * system services.
 */
public final class SystemLocationProvider implements LocationProvider {
    private final Context context;
    /**
     * Every method calls through this field, so it must be non-null.
     */
    private final LocationManager locationManager;

    /**
     * Note that the Context is stored but not used.
     */
    public SystemLocationProvider(final Context context,
                                  final LocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
    }

    @Override
    public Location getLastKnownLocation(final String provider) {
        return this.locationManager.getLastKnownLocation(provider);
    }

    @Override
    public boolean isProviderEnabled(final String provider) {
        return this.locationManager.isProviderEnabled(provider);
    }

    @Override
    public void removeUpdates(final LocationListener listener) {
        this.locationManager.removeUpdates(listener);
    }

    @Override
    public void requestLocationUpdates(
            final String provider, final long minTime, final LocationListener listener) {
        // A minimum distance of 0f means updates are limited only by minTime, even when the device
        // has not moved.
        this.locationManager.requestLocationUpdates(provider, minTime, 0f, listener);
    }
}
