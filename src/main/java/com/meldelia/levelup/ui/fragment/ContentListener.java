package com.meldelia.levelup.ui.fragment;

/**
 * Interface that represents a listener that should receive notification of
 * content events.
 */
public interface ContentListener {

    /**
     * Called when the content has changed.
     */
    void onContentChanged();
}
