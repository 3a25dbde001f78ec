/*
 * Stand-in for Google Play services maps (not served for this build, and its host app is missing
 * under Robolectric): it plays the Play services host. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

/**
 * What a new marker shows.
 */
public final class MarkerOptions {

    LatLng position;

    String title;

    String snippet;

    BitmapDescriptor icon;

    /**
     * @param latLng the marker's position.
     * @return these options.
     */
    public MarkerOptions position(final LatLng latLng) {
        position = latLng;
        return this;
    }

    /**
     * @param text the title of the marker's info window.
     * @return these options.
     */
    public MarkerOptions title(final String text) {
        title = text;
        return this;
    }

    /**
     * @param text the text below the title in the marker's info window.
     * @return these options.
     */
    public MarkerOptions snippet(final String text) {
        snippet = text;
        return this;
    }

    /**
     * @param descriptor the marker's icon.
     * @return these options.
     */
    public MarkerOptions icon(final BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }
}
