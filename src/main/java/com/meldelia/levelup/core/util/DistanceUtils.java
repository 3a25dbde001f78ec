package com.meldelia.levelup.core.util;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Converts and rounds distances.
 */
public final class DistanceUtils {

    /**
     * The units a distance is shown in.
     */
    public enum DistanceUnit {
        /**
         * Statute miles.
         */
        MILE(1609.344f);

        /**
         * Meters in one unit.
         */
        private final float mMeters;

        DistanceUnit(final float meters) {
            mMeters = meters;
        }
    }

    private DistanceUtils() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * @param meters a distance in meters.
     * @param unit the unit to convert to.
     * @return the distance in {@code unit}.
     */
    public static float convert(final float meters, @NonNull final DistanceUnit unit) {
        return meters / unit.mMeters;
    }

    /**
     * Rounds a distance up to one decimal place, so any distance above zero shows as at least
     * 0.1.
     *
     * @param distance the distance.
     * @return the rounded distance.
     */
    public static float round(final float distance) {
        return new BigDecimal(Float.toString(distance)).setScale(1, RoundingMode.CEILING)
                .floatValue();
    }
}
