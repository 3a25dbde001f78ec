/*
 * Stand-in for Google Play services maps (not served for this build, and its host app is missing
 * under Robolectric): it plays the Play services host. Only the members the app calls.
 */
package com.google.android.gms.maps;

/**
 * The map's user interface settings.
 */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;

    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    /**
     * @param enabled whether the map toolbar shows.
     */
    public void setMapToolbarEnabled(final boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    /**
     * @param enabled whether the map answers gestures.
     */
    public void setAllGesturesEnabled(final boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
