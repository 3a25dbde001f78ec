/*
 * Stand-in for Google Play services maps (not served for this build, and its host app is missing
 * under Robolectric): it plays the Play services host. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Initialises the maps library. The stand-in needs no set-up.
 */
public final class MapsInitializer {

    /**
     * @param context the context.
     * @return {@link ConnectionResult#SUCCESS}.
     */
    public static int initialize(final Context context) {
        return ConnectionResult.SUCCESS;
    }

    private MapsInitializer() {
    }
}
