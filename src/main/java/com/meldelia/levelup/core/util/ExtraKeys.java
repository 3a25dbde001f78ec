package com.meldelia.levelup.core.util;

import android.support.annotation.NonNull;

/**
 * Builds keys for Intent extras, Bundle arguments and saved state.
 */
public final class ExtraKeys {

    private ExtraKeys() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * Builds a key that is unique to a class and a name, for example
     * {@code com.example.FooFragment.mUser}.
     *
     * @param owner the class that owns the key.
     * @param name the name of the value within that class.
     * @return the key.
     */
    @NonNull
    public static String getExtraKey(@NonNull final Class<?> owner, @NonNull final String name) {
        return owner.getName() + "." + name;
    }
}
