package com.meldelia.levelup.core.util;

/**
 * Device-wide switches.
 */
public final class DeviceFlags {

    /**
     * When set, screens that add {@code FLAG_SECURE} clear it again while an overriding session
     * exists.
     */
    public static boolean isSecureFlagOverridden = false;

    private DeviceFlags() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }
}
