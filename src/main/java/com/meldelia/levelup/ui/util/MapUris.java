package com.meldelia.levelup.ui.util;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;

/**
 * URIs that open a place in a maps app.
 */
public final class MapUris {

    /**
     * @param latitude the place's latitude.
     * @param longitude the place's longitude.
     * @param query what to search for there, or null.
     * @return a {@code geo:} URI showing the place.
     */
    @NonNull
    public static Uri getMapUri(final double latitude, final double longitude,
            @Nullable final String query) {
        final String point = String.format(Locale.US, "%f,%f", latitude, longitude);
        return Uri.parse("geo:" + point + "?q=" + Uri.encode(null == query ? point : query));
    }

    /**
     * @param latitude the destination's latitude.
     * @param longitude the destination's longitude.
     * @return a URI for directions to the destination.
     */
    @NonNull
    public static Uri getDirectionsUri(final double latitude, final double longitude) {
        return Uri.parse(String.format(Locale.US, "https://maps.google.com/maps?daddr=%f,%f",
                latitude, longitude));
    }

    private MapUris() {
        throw new UnsupportedOperationException();
    }
}
