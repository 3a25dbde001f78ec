package com.meldelia.levelup.ui.util;

import android.content.Context;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The device's location, as far as it is known without waiting for a fix.
 */
public final class LocationUtils {

    /**
     * The providers asked, best first.
     */
    private static final String[] PROVIDERS = {
        LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
        LocationManager.PASSIVE_PROVIDER
    };

    /**
     * @param context the context.
     * @return the last location a provider knows, or null if none knows one or the app may not
     *         ask.
     */
    @Nullable
    public static android.location.Location getLocation(@NonNull final Context context) {
        final LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (null == manager) {
            return null;
        }
        for (final String provider : PROVIDERS) {
            try {
                final android.location.Location location = manager.getLastKnownLocation(provider);
                if (null != location) {
                    return location;
                }
            } catch (final SecurityException | IllegalArgumentException e) {
                // Not allowed or no such provider: ask the next one.
                continue;
            }
        }
        return null;
    }

    private LocationUtils() {
        throw new UnsupportedOperationException();
    }
}
