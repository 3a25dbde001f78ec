/*
 * Stand-in for Google Play services (not served for this build, and its host app is missing under
 * Robolectric): it plays the Play services host. Only the members the app calls.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * The availability check. The stand-in host is always present, so it answers available.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    /**
     * @return the instance.
     */
    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * @param context the context.
     * @return {@link ConnectionResult#SUCCESS}.
     */
    public int isGooglePlayServicesAvailable(final Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * @param context the context.
     * @return the licence text of the stand-in host, as plain text.
     */
    public String getOpenSourceSoftwareLicenseInfo(final Context context) {
        return "Google Play services stand-in\n\nNo third-party software is bundled with this host.";
    }
}
