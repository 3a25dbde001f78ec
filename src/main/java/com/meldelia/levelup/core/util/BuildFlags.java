package com.meldelia.levelup.core.util;

/**
 * Flags fixed at build time.
 */
public final class BuildFlags {

    /**
     * Whether optional self-checks (such as tip validation of defaults) run.
     */
    public static final boolean CHECKS_ENABLED = false;

    private BuildFlags() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }
}
