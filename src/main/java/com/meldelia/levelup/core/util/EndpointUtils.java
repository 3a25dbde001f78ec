package com.meldelia.levelup.core.util;

import android.support.annotation.NonNull;

/**
 * Helpers for API endpoints.
 */
public final class EndpointUtils {

    private EndpointUtils() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * Prepares an endpoint to be appended to the versioned API URL, by removing leading and
     * trailing slashes: {@code "/locations/42/credit/"} gives {@code "locations/42/credit"}.
     *
     * @param endpoint the endpoint.
     * @return the prepared endpoint.
     */
    @NonNull
    public static String prepare(@NonNull final String endpoint) {
        int start = 0;
        int end = endpoint.length();

        while (start < end && '/' == endpoint.charAt(start)) {
            start++;
        }

        while (end > start && '/' == endpoint.charAt(end - 1)) {
            end--;
        }

        return endpoint.substring(start, end);
    }
}
