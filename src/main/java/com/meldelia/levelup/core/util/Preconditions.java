package com.meldelia.levelup.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Checks of required values, reported by name.
 */
public final class Preconditions {

    private Preconditions() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * Returns {@code object}, which must not be null.
     *
     * @param object the object to check.
     * @param name the name of the value, for the message.
     * @param <T> the type of the object.
     * @return {@code object}.
     * @throws NullPointerException if {@code object} is null.
     */
    @NonNull
    public static <T> T requireNonNull(@Nullable final T object, @NonNull final String name) {
        if (null == object) {
            throw new NullPointerException(name + " must not be null");
        }

        return object;
    }

    /**
     * Checks that a string is neither null nor empty.
     *
     * @param value the string to check.
     * @param name the name of the value, for the message.
     * @throws IllegalArgumentException if {@code value} is null or empty.
     */
    public static void checkArgument(@Nullable final String value, @NonNull final String name) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }
}
