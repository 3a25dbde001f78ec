package com.meldelia.levelup.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.meldelia.levelup.core.storage.provider.CategoriesLoaderFactory;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.util.IdGenerator;

/**
 * A headless fragment that loads the stored location categories and tells the locations list and
 * map (the {@link IndexListener}s tagged {@link AbstractNearbyLocationsListFragment} and
 * {@link AbstractLocationsMapFragment}) which category is selected.
 */
public abstract class AbstractCategorySelectionFragment extends Fragment {

    private static final int LOADER_ID = IdGenerator.generateId();

    private static final String POSITION_KEY = ExtraKeys.getExtraKey(
            AbstractCategorySelectionFragment.class, "selectedNavigationPosition");

    /**
     * The selected navigation position, or {@link Integer#MIN_VALUE} if none is selected.
     */
    protected int selectedNavigationPosition = Integer.MIN_VALUE;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            selectedNavigationPosition = savedInstanceState.getInt(POSITION_KEY, Integer.MIN_VALUE);
        }
        getLoaderManager().initLoader(LOADER_ID, null, new CategoriesLoaderCallbacks());
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION_KEY, selectedNavigationPosition);
    }

    /**
     * Shows the categories.
     *
     * @param cursor the categories (columns {@code _id}, {@code id}, {@code name}).
     */
    protected abstract void showCursor(Cursor cursor);

    /**
     * Stops showing the categories.
     */
    protected abstract void clearCursor();

    /**
     * Selects a category for the locations list and map.
     *
     * @param categoryId the category id, or -1 for all locations.
     * @param navigationPosition the position of the category in the navigation.
     * @return true.
     */
    public boolean onCategorySelected(final int categoryId, final int navigationPosition) {
        selectedNavigationPosition = navigationPosition;
        final FragmentManager fm = getFragmentManager();
        for (final String tag : new String[] {
            AbstractNearbyLocationsListFragment.class.getName(),
            AbstractLocationsMapFragment.class.getName()
        }) {
            final Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment instanceof IndexListener) {
                ((IndexListener) fragment).onPositionChanged(categoryId);
            }
        }
        return true;
    }

    /**
     * Loads the categories by name.
     */
    private final class CategoriesLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            return new CursorLoader(getActivity(), CategoriesLoaderFactory.create(getActivity()),
                    new String[] {
                        "_id", "id", "name"
                    }, null, null, "name");
        }

        @Override
        public void onLoadFinished(@NonNull final Loader<Cursor> loader, final Cursor data) {
            showCursor(data);
        }

        @Override
        public void onLoaderReset(@NonNull final Loader<Cursor> loader) {
            clearCursor();
        }
    }
}
