package com.meldelia.levelup.ui.fragment;

/**
 * Listener that is notified of changes of the current position.
 */
public interface IndexListener {

    /**
     * Called when the current position changes.
     *
     * @param position The new position.
     */
    void onPositionChanged(int position);
}
