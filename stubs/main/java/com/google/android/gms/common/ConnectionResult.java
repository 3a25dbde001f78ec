/*
 * Stand-in for Google Play services (not served for this build, and its host app is missing under
 * Robolectric): it plays the Play services host. Only the members the app calls.
 */
package com.google.android.gms.common;

/**
 * The result codes of the availability check.
 */
public final class ConnectionResult {

    /**
     * Play services are available.
     */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
