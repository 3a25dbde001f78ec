package com.meldelia.levelup.ui.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.util.DistanceUtils;
import com.meldelia.levelup.ui.R;

import java.util.Locale;

/**
 * Formats distances for display.
 */
public final class DistanceFormatter {

    /**
     * @param context the context.
     * @param distance a distance in {@code unit}.
     * @param unit the unit of the distance.
     * @return the distance rounded up to one decimal place with its unit, e.g. "0.4 mi".
     */
    @NonNull
    public static String formatDistance(@NonNull final Context context, final float distance,
            @NonNull final DistanceUtils.DistanceUnit unit) {
        return context.getString(R.string.levelup_distance_miles_format,
                String.format(Locale.US, "%.1f", DistanceUtils.round(distance)));
    }

    private DistanceFormatter() {
        throw new UnsupportedOperationException();
    }
}
