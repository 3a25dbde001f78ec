package com.meldelia.levelup.ui.fragment;

import android.os.Parcelable;
import android.support.v4.app.LoaderManager;

import com.meldelia.levelup.ui.util.IdGenerator;

import java.util.List;

/**
 * Base loader callbacks for location types.
 * 
 * @param <T> The type of the locations.
 */
public abstract class AbstractLocationsLoaderCallbacks<T extends Parcelable>
        implements LoaderManager.LoaderCallbacks<List<T>> {

    /**
     * Loader ID.
     */
    public static final int LOADER_ID = IdGenerator.generateId();

    /**
     * Reference to the calling fragment.
     */
    protected final AbstractLocationsBaseListFragment mFragment;

    /**
     * Constructor.
     *
     * @param fragment The calling fragment.
     */
    public AbstractLocationsLoaderCallbacks(final AbstractLocationsBaseListFragment fragment) {
        super();
        // LOADER_ID is static on this base class, so every subclass shares one ID. A LoaderManager
        // holds only one loader under that ID at a time.
        mFragment = fragment;
    }

}
