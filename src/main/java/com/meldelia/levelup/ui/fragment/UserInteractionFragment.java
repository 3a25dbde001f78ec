package com.meldelia.levelup.ui.fragment;

/**
 * A fragment that its activity tells about each user interaction.
 */
public interface UserInteractionFragment {

    /**
     * Called on each user interaction with the activity.
     */
    void onUserInteraction();
}
