package com.meldelia.levelup.core.util;

import android.os.Build;

/**
 * Checks of the platform version the app runs on.
 */
public final class BuildVersions {

    private BuildVersions() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * @return true on API 11 (Honeycomb) or later.
     */
    public static boolean isAtLeastHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * @return true on API 14 (Ice Cream Sandwich) or later.
     */
    public static boolean isAtLeastIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * @return true on API 16 (Jelly Bean) or later.
     */
    public static boolean isAtLeastJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * @return true on API 21 (Lollipop) or later.
     */
    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @return true where {@code FLAG_SECURE} keeps a window out of screenshots (API 11 or later).
     */
    public static boolean isSecureFlagSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * @return true where view property animations ({@code ObjectAnimator}) exist (API 11 or
     *         later).
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * @return true where {@code LayoutTransition} and its start delays exist (API 11 or later).
     */
    public static boolean supportsLayoutTransition() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
