package com.meldelia.levelup.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Null handling helpers.
 */
public final class NullUtils {

    private NullUtils() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * Returns {@code object}, which must not be null.
     *
     * @param object the object to check.
     * @param <T> the type of the object.
     * @return {@code object}.
     * @throws AssertionError if {@code object} is null.
     */
    @NonNull
    public static <T> T nonNull(@Nullable final T object) {
        return ArgumentUtils.checkNotNull(object);
    }

    /**
     * @param string a string, may be null.
     * @return {@code string}, or "" if it is null.
     */
    @NonNull
    public static String nonNull(@Nullable final String string) {
        return null == string ? "" : string;
    }
}
