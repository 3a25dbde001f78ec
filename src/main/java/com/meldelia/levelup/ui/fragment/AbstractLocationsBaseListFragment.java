package com.meldelia.levelup.ui.fragment;

import android.os.Bundle;

import com.meldelia.levelup.ui.model.ProximateLocation;

import java.util.List;

/**
 * A top-level fragment containing a list-based view of locations.
 */
public abstract class AbstractLocationsBaseListFragment extends AbstractContentFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass starts loading from here, after the superclass call; results are expected
        // to reach the screen through showLocations, setLoading and setEmptyVisible.
        loadLocations();
    }

    /**
     * Implement this to show the locations we've loaded.
     *
     * @param locations locations to show.
     */
    public abstract void showLocations(List<ProximateLocation> locations);

    /**
     * Implement this to set the loading state.
     *
     * @param loading {@code true} if we should be in the loading state.
     */
    public abstract void setLoading(boolean loading);

    /**
     * Implement this to set the visibility state.
     *
     * @param emptyVisible {@code true} if the empty state should be visible.
     */
    public abstract void setEmptyVisible(boolean emptyVisible);

    /**
     * Called to load the locations.
     */
    protected abstract void loadLocations();

    /**
     * @return the most locations to load.
     */
    public abstract int getLimit();

}
