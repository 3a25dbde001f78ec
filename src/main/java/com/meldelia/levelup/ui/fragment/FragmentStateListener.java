package com.meldelia.levelup.ui.fragment;

/**
 * Interface that represents a listener that should receive notification of
 * {@link AbstractContentFragment} events that relate to a fragment that has
 * loading capabilities.
 */
public interface FragmentStateListener extends ContentListener {

    /**
     * Sets whether results are displayed.
     *
     * @param hasResults {@code true} if we're displaying results, {@code false}
     *        if we have no results
     */
    void setHasResults(boolean hasResults);
}
