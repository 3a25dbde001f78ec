package com.meldelia.levelup.core.util;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Helpers for {@link Context}s.
 */
public final class ContextUtils {

    private ContextUtils() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * Gives the context an activity attaches as its base. No extra wrapping is needed on the
     * supported platform versions, so the context is returned as it is.
     *
     * @param context the base context.
     * @return the context to attach.
     */
    @NonNull
    public static Context wrap(@NonNull final Context context) {
        return context;
    }
}
