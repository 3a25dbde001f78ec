package com.meldelia.levelup.ui.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.meldelia.levelup.core.storage.provider.CategoryArgs;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.loader.AllLocationsLoader;
import com.meldelia.levelup.ui.loader.NearbyLocationsLoader;
import com.meldelia.levelup.ui.model.ProximateLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Loader callbacks that load {@link ProximateLocation}s.
 */
public final class ProximateLocationsLoaderCallbacks extends
        AbstractLocationsLoaderCallbacks<ProximateLocation> {

    /**
     * The estimated max size of matches.
     */
    private int mMaxSize = -1;

    /**
     * Whether the list should be hidden when the next load is created.
     */
    boolean mPendingReset;

    /**
     * Standard constructor.
     * 
     * @param fragment The fragment to use.
     */
    public ProximateLocationsLoaderCallbacks(
            final AbstractLocationsBaseListFragment fragment) {
        super(fragment);
    }

    @Override
    public final Loader<List<ProximateLocation>> onCreateLoader(final int id, final Bundle args) {
        // The args bundle is required, and a null bundle fails here.
        final Bundle safeArgs = ArgumentUtils.checkNotNull(args);

        // These callbacks serve only LOADER_ID. Any other ID is a programming error.
        if (LOADER_ID != id) {
            throw new AssertionError();
        }

        // The list is hidden once, for the first load created after a reset is requested, and the
        // flag is then cleared.
        if (mPendingReset) {
            mFragment.setContentShown(false);
            mPendingReset = false;
        }

        String where = null;
        String[] whereArgs = null;
        // A category narrows the selection. A search query is appended to it, so both conditions
        // can apply together.
        if (safeArgs.containsKey("category")) {
            final int category = safeArgs.getInt("category");
            where = CategoryArgs.getSelection("categories");
            whereArgs = CategoryArgs.getSelectionArgs(category);
        }


        final String query = safeArgs.getString("search_query");
        if (query != null) {
            final String searchWhere = ArgumentUtils.checkNotNull(
                    String.format(Locale.US, "%s LIKE ?", "merchant_name"));
            // The query is wrapped for a substring match. For example, "pizza" becomes "%pizza%",
            // because %% in the format is a literal percent sign.
            final String contains
                    = String.format(Locale.US, "%%%s%%", query);

            where = ProviderSelectionBuilder.appendSelection(where, searchWhere);
            whereArgs = ProviderSelectionBuilder.appendSelectionArgs(whereArgs, contains);
        }


        mMaxSize = mFragment.getLimit();
        final Location loc = safeArgs.getParcelable("location");

        final Loader<List<ProximateLocation>> loader;

        // With a location, the nearby loader gets its coordinates and mMaxSize. Without one, every
        // location matching the selection is loaded.
        loader = loc != null
                ? new NearbyLocationsLoader(ArgumentUtils.checkNotNull(mFragment.getActivity()), where, whereArgs,
                        loc.getLatitude(), loc.getLongitude(), mMaxSize)
                : new AllLocationsLoader(ArgumentUtils.checkNotNull(mFragment.getActivity()), where, whereArgs);

        return loader;
    }

    @Override
    public final void onLoadFinished(final Loader<List<ProximateLocation>> loader,
            final List<ProximateLocation> data) {
        // Nothing is shown when mFragment.getActivity() reports isFinishing.
        if (!mFragment.getActivity().isFinishing()) {
            final List<ProximateLocation> safeData;
            if (LOADER_ID != loader.getId()) {
                throw new AssertionError();
            } else {
                // A null result is treated as an empty list, so the fragment always receives a
                // non-null list.
                if (null == data) {
                    safeData = new ArrayList<ProximateLocation>();
                } else {
                    safeData = data;
                }


                mFragment.showLocations(safeData);

                /**
                 * If we're hitting the size constraints, there could be more
                 * that we're not telling the user about. If we're not, then we
                 * can be somewhat certain that there's nothing more and we
                 * should flag as empty if we have no data.
                 */
                mFragment.setEmptyVisible(mMaxSize > safeData.size());

                // The fragment has locations only when at least one row came back.
                mFragment.setHasResults(safeData.size() <= 0 ? false : true);
            }
        }
    }

    @Override
    public final void onLoaderReset(final Loader<List<ProximateLocation>> loader) {
        if (LOADER_ID != loader.getId()) {
            throw new AssertionError();
        }
    }

}
