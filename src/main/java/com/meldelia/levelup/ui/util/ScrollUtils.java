package com.meldelia.levelup.ui.util;

import android.support.annotation.NonNull;

/**
 * Tells a list's scroll listener when the end of the list is reached.
 */
public final class ScrollUtils {

    /**
     * Told when a list is scrolled to its end.
     */
    public interface OnScrollEndListener {

        /**
         * Called when the last item is visible.
         */
        void onScrollEnd();
    }

    /**
     * Calls the listener if the last of a non-empty list's items is visible.
     *
     * @param first the position of the first visible item.
     * @param visible the number of visible items.
     * @param total the number of items.
     * @param listener the listener.
     */
    public static void handleScroll(final int first, final int visible, final int total,
            @NonNull final OnScrollEndListener listener) {
        if (0 < total && first + visible >= total) {
            listener.onScrollEnd();
        }
    }

    private ScrollUtils() {
        throw new UnsupportedOperationException();
    }
}
