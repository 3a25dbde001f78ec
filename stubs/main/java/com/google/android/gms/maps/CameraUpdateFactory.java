/*
 * Stand-in for Google Play services maps (not served for this build, and its host app is missing
 * under Robolectric): it plays the Play services host. Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Builds camera moves.
 */
public final class CameraUpdateFactory {

    /**
     * @param latLng the new target.
     * @return a move to the target, keeping the zoom.
     */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }

    /**
     * @param zoom the new zoom.
     * @return a zoom, keeping the target.
     */
    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(null, zoom);
    }

    private CameraUpdateFactory() {
    }
}
