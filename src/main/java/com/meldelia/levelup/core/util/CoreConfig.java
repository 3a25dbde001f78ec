package com.meldelia.levelup.core.util;

/**
 * Configuration of the core library.
 */
public final class CoreConfig {

    /**
     * Whether debug-only checks (such as the reflective Parcelable checks) run. Off by default.
     */
    public static boolean DEBUG = false;

    private CoreConfig() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }
}
