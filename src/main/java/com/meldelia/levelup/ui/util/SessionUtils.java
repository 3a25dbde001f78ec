package com.meldelia.levelup.ui.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The session that overrides the secure flag of the code screens.
 */
public final class SessionUtils {

    /**
     * @param context the context.
     * @return the activity of a session that may show the code unsecured, or null. This app has
     *         no such session, so it is always null.
     */
    @Nullable
    public static Object getOverridingActivity(@NonNull final Context context) {
        return null;
    }

    private SessionUtils() {
        throw new UnsupportedOperationException();
    }
}
