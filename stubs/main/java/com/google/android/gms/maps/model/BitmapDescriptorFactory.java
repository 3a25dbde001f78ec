/*
 * Stand-in for Google Play services maps (not served for this build, and its host app is missing
 * under Robolectric): it plays the Play services host. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

/**
 * Builds marker icons.
 */
public final class BitmapDescriptorFactory {

    private static final BitmapDescriptor DEFAULT_MARKER = new BitmapDescriptor();

    /**
     * @return the default marker icon.
     */
    public static BitmapDescriptor defaultMarker() {
        return DEFAULT_MARKER;
    }

    private BitmapDescriptorFactory() {
    }
}
