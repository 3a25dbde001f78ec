/*
 * Stand-in for Google Play services maps (not served for this build, and its host app is missing
 * under Robolectric): it plays the Play services host. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

/**
 * A point on the map.
 */
public final class LatLng {

    /**
     * The latitude in degrees.
     */
    public final double latitude;

    /**
     * The longitude in degrees.
     */
    public final double longitude;

    /**
     * @param latitude the latitude in degrees.
     * @param longitude the longitude in degrees.
     */
    public LatLng(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
