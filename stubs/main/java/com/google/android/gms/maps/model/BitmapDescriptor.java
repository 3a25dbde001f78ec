/*
 * Stand-in for Google Play services maps (not served for this build, and its host app is missing
 * under Robolectric): it plays the Play services host. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

/**
 * A marker icon.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
