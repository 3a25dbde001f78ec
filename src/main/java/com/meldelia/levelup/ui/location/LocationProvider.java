package com.meldelia.levelup.ui.location;

import android.location.Location;
import android.location.LocationListener;

/**
 * An interface describing a class that can return Locations.
 */
public interface LocationProvider {

    /** @see android.location.LocationManager#getLastKnownLocation(String) */
    Location getLastKnownLocation(String provider);

    /** @see android.location.LocationManager#isProviderEnabled(String) */
    boolean isProviderEnabled(String provider);

    /** @see android.location.LocationManager#removeUpdates(android.location.LocationListener) */
    void removeUpdates(LocationListener listener);

    /** @see android.location.LocationManager#requestLocationUpdates(String, long, float,
     * android.location.LocationListener) */
    void requestLocationUpdates(String provider, long minTime, LocationListener listener);
}
