package com.meldelia.levelup.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.revieworder.CategoryNavigationAdapter;
import com.meldelia.levelup.ui.revieworder.CursorSpinnerAdapter;

/**
 * Fragment that shows the location categories in the action bar's list
 * navigation.
 */
public final class CategorySelectionListFragment extends AbstractCategorySelectionFragment {

    /**
     * Adapter backed by the cursor passed to {@link #showCursor(Cursor)}.
     */
    private CursorSpinnerAdapter categoryAdapter;

    /**
     * Adapter for the action bar's list navigation. Wraps the
     * {@link #categoryAdapter} with an "All Locations" item.
     */
    private CategoryNavigationAdapter navigationAdapter;

    /**
     * Observer for changes to the child fragment back stack. Re-selects the
     * stored navigation position, if there is one.
     */
    private final FragmentManager.OnBackStackChangedListener selectionObserver =
            new FragmentManager.OnBackStackChangedListener() {

                @Override
                public void onBackStackChanged() {
                    getActivity().supportInvalidateOptionsMenu();

                    // Integer.MIN_VALUE marks that no navigation position is stored.
                    if (Integer.MIN_VALUE
                            != selectedNavigationPosition) {
                        // The stored position is dispatched again after each back stack change so
                        // the category selection is re-applied; the listener ignores itemId, so 0
                        // is passed.
                        navigationListener.onNavigationItemSelected(
                                selectedNavigationPosition, 0L);
                    }
                }
            };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar =
                ((AppCompatActivity) getActivity())
                        .getSupportActionBar();
        getChildFragmentManager().addOnBackStackChangedListener(selectionObserver);

        // The action bar's themed context is used so the spinner items match the action bar's
        // theme.
        this.categoryAdapter =
                new CursorSpinnerAdapter(
                        actionBar.getThemedContext(),
                        R.layout.levelup_list_item_locations_categories_item);
        // The navigation adapter wraps categoryAdapter, so swapping the cursor in showCursor also
        // changes the navigation list.
        this.navigationAdapter =
                new CategoryNavigationAdapter(
                        this.categoryAdapter,
                        R.layout.levelup_list_item_locations_categories_item,
                        getText(R.string.levelup_locations_list_navigation_all_locations));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void showCursor(final Cursor data) {
        ((CursorSpinnerAdapter) ArgumentUtils.checkNotNull(categoryAdapter))
        .swapCursor(data);

        // List navigation is set up only when there is at least one category; an empty cursor
        // leaves the action bar as it is.
        if (data.getCount() > 0) {
            final ActionBar actionBar =
                    ((AppCompatActivity) getActivity())
                            .getSupportActionBar();
            actionBar.show();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(
                    navigationAdapter,
                    navigationListener);

            // Restore the navigation position if one was stored.
            if (Integer.MIN_VALUE != selectedNavigationPosition) {
                // The stored position is re-selected only after the adapter and listener are set,
                // so it points at the new list.
                actionBar.setSelectedNavigationItem(
                        selectedNavigationPosition);
            }
        }
    }

    @Override
    protected void clearCursor() {
        // Clear the adapter's cursor.
        ((CursorSpinnerAdapter) ArgumentUtils.checkNotNull(categoryAdapter))
        .swapCursor(null /* cursor */);
    }

    /**
     * Listener for the navigation spinner. Passes the selected category, or -1
     * for the "All Locations" item, to
     * {@link #onCategorySelected(int, int)}.
     */
    private final ActionBar.OnNavigationListener
            navigationListener =
            new ActionBar.OnNavigationListener() {
                @Override
                public boolean onNavigationItemSelected(final int itemPosition,
                        final long itemId) {
                    // Get the category ID for the selection
                    final Integer categoryId =
                            (Integer) ArgumentUtils
                            .checkNotNull(
                                    navigationAdapter)
                            .getItem(itemPosition);

                    // Get the category row ID for the listener to act on, -1
                    // signifies the "All Locations" selection
                    final int categoryRowId;
                    // The navigation adapter returns null for the "All Locations" item, which is
                    // passed on as -1.
                    if (null == categoryId) {
                        categoryRowId = -1;
                    } else {
                        categoryRowId = categoryId;
                    }

                    return onCategorySelected(categoryRowId, itemPosition);
                }
            };
}
