package com.meldelia.levelup.core.util;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Helpers for the display density.
 */
public final class DisplayUtils {

    private DisplayUtils() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * @param context the context whose display is used.
     * @return the display density as text, for example "2.0", as sent in image requests.
     */
    @NonNull
    public static String getDensityString(@NonNull final Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales a value by the display density.
     *
     * @param context the context whose display is used.
     * @param value the value in density-independent units.
     * @return the value in pixels.
     */
    public static float scale(@NonNull final Context context, final float value) {
        return value * context.getResources().getDisplayMetrics().density;
    }
}
