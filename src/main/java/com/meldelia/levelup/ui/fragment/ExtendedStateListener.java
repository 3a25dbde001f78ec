package com.meldelia.levelup.ui.fragment;

/**
 * Interface we implement if we are interested in monitoring the content
 * fragment's state.
 */
public interface ExtendedStateListener extends FragmentStateListener {
}
