package com.meldelia.levelup.core.util;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Logs trace points.
 */
public final class Tracer {

    /**
     * Log tag.
     */
    private static final String TAG = "LevelUpTrace";

    private Tracer() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * Logs a trace point at verbose level.
     *
     * @param message what is being traced.
     */
    public static void trace(@NonNull final String message) {
        Log.v(TAG, message);
    }
}
