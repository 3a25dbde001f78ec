/*
 * Stand-in for Google Play services maps (not served for this build, and its host app is missing
 * under Robolectric): it plays the Play services host. Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: a new target, a new zoom, or both (null keeps the current value).
 */
public final class CameraUpdate {

    final LatLng target;

    final Float zoom;

    CameraUpdate(final LatLng target, final Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
