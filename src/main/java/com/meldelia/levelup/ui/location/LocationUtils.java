package com.meldelia.levelup.ui.location;

import android.location.Location;

/**
 * A module for helping determine some location details, such as which location is "most accurate".
 */
public final class LocationUtils {

    /** If set, used by {@link LocationLoader} instead of the system location provider. */
    static volatile LocationProvider provider;

    /**
     * Determine which location is more accurate.
     *
     * @param location the current location.
     * @param currentBestLocation the location to which we are compared.
     * @return true if current location more accurate than currentBestLocation, otherwise false.
     */
    public static boolean isBetterLocation(
            final Location location, final Location currentBestLocation) {
        // With no current best location, any new location counts as better. Otherwise both are
        // dereferenced, so location must be non-null.
        boolean ret = true;

        if (currentBestLocation != null) {
            // Check whether the new location fix is newer or older
            final long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Two minutes is 120000 ms; a fix 150000 ms newer wins outright and one 150000 ms
            // older loses outright, whatever their accuracy.
            final boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
            final boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
            final boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the
            // new location because the user has likely moved.
            if (isSignificantlyNewer) {
                ret = true;
            } else if (isSignificantlyOlder) {
                // If the new location is more than two minutes older, it must be worse
                ret = false;
            } else {

                // Check whether the new location fix is more or less accurate
                final int accuracyDelta =
                        (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                // Accuracy is a radius in meters, so a larger value is less accurate. The
                // difference is truncated to int, e.g. 10.7 - 10.2 gives 0, which counts as
                // equally accurate.
                final boolean isLessAccurate = accuracyDelta > 0;
                final boolean isMoreAccurate = accuracyDelta < 0;
                final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Determine location quality using a combination of timeliness and accuracy
                final String provider = location.getProvider();
                final String currentBestLocationProvider = currentBestLocation.getProvider();
                // Two null providers count as the same provider.
                final boolean isFromSameProvider =
                        (provider == null)
                                ? currentBestLocationProvider == null
                                : provider.equals(currentBestLocationProvider);

                // Within two minutes, a fix wins if it is more accurate; or newer and no less
                // accurate; or newer, from the same provider and at most 200 meters less accurate.
                if (isMoreAccurate
                        || (isNewer && !isLessAccurate)
                        || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        }

        return ret;
    }
}
