package com.meldelia.levelup.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Locale;

/**
 * Argument checks and formatting shared by the SDK.
 */
public final class ArgumentUtils {

    private ArgumentUtils() {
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
    public static <T> T checkNotNull(@Nullable final T object) {
        if (null == object) {
            throw new AssertionError("Object cannot be null");
        }

        return object;
    }

    /**
     * Returns {@code collection}, which must neither be null nor hold a null element.
     *
     * @param collection the collection to check.
     * @param <T> the element type.
     * @return {@code collection}.
     * @throws AssertionError if the collection or one of its elements is null.
     */
    @NonNull
    public static <T> Collection<T> nonNullCollection(@Nullable final Collection<T> collection) {
        for (final T element : checkNotNull(collection)) {
            checkNotNull(element);
        }

        return collection;
    }

    /**
     * Formats a string in {@link Locale#US}, so URLs and SQL do not depend on the device locale.
     *
     * @param format the {@link String#format(String, Object...)} format.
     * @param args the format arguments.
     * @return the formatted string.
     */
    @NonNull
    public static String format(@NonNull final String format, final Object... args) {
        return String.format(Locale.US, format, args);
    }
}
