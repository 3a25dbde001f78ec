package com.meldelia.levelup.ui.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Base fragment for displaying a list of locations near a location.
 * 
 * @see ProximateLocationsLoaderCallbacks
 */
public abstract class AbstractNearbyLocationsListFragment extends AbstractLocationsBaseListFragment {

    /**
     * Key for the visibility of the loading footer.
     */
    private static final String loadingFooterVisibilityKey = ExtraKeys.getExtraKey(
            AbstractNearbyLocationsListFragment.class, "mLoadingFooterVisibility"); //$NON-NLS-1$

    /**
     * Key for the current location.
     */
    private static final String locationKey = ExtraKeys.getExtraKey(AbstractNearbyLocationsListFragment.class, "mLocation"); //$NON-NLS-1$

    /**
     * The current location, or {@code null} if it is not yet known.
     */
    protected Location location;

    /**
     * Fragment loader callbacks.
     */
    protected ProximateLocationsLoaderCallbacks loaderCallbacks;

    /**
     * The current footer view, if applicable.
     */
    protected View loadingFooter;

    /**
     * The last set visibility of the loading footer.
     */
    protected int loadingFooterVisibility;

    /**
     * The current limit.
     */
    private int limit = 100;

    /**
     * Scroll listener that loads more locations when we reach the end of the list.
     */
    protected class ScrollListener implements AbsListView.OnScrollListener {

        /**
         * Runs on every scroll callback, so increaseLimit can receive the same count many times.
         * It only acts once the count passes the current limit.
         */
        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                final int totalItemCount) {
            // Load more locations once the last item of a non-empty list is visible.
            if (0 != totalItemCount && totalItemCount == firstVisibleItem + visibleItemCount) {
                // Example: with limit 100, a visible end at 150 items raises the limit to 200 and
                // reloads once. A second call at 150 changes nothing.
                increaseLimit(totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            // No-op.
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when there is no saved state. Otherwise the location and the last footer visibility
        // are read back so the footer returns as it was.
        if (null != savedInstanceState) {
            location = savedInstanceState.getParcelable(locationKey);
            loadingFooterVisibility = savedInstanceState.getInt(loadingFooterVisibilityKey);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.levelup_fragment_locations_list, container, false);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Location may be null here. It is stored as is and restored as null.
        outState.putParcelable(locationKey, location);
        outState.putInt(loadingFooterVisibilityKey, loadingFooterVisibility);
    }

    @Override
    public final void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restore any changes made to the visibility of the loading footer.
        if (null != loadingFooter) {
            // Applies the saved visibility once the footer view exists. Calls made before that
            // only updated the field.
            loadingFooter.setVisibility(loadingFooterVisibility);
        }
    }

    @Override
    public final int getLimit() {
        return limit;
    }

    @Override
    public void setEmptyVisible(final boolean empty) {
        // The visibility is kept in a field so it survives while loadingFooter is still null and
        // can be reapplied later.
        loadingFooterVisibility = empty ? View.GONE : View.VISIBLE;
        if (null != loadingFooter) {
            loadingFooter.setVisibility(loadingFooterVisibility);
        }
    }

    /**
     * @param visible true to show the loading footer.
     */
    public void setLoadingIndicator(final boolean visible) {
        loadingFooterVisibility = visible ? View.VISIBLE : View.GONE;
        if (null != loadingFooter) {
            loadingFooter.setVisibility(loadingFooterVisibility);
        }
    }

    /**
     * Increase the limit by 100 if the list has grown beyond it.
     * 
     * @param nextLimit the number of items in the list.
     */
    public void increaseLimit(final int nextLimit) {
        // Strictly greater: 100 items against a limit of 100 does not grow the limit. Each growth
        // step is exactly 100, whatever the item count.
        if (nextLimit > limit) {
            limit += 100;

            reloadLoader();
        }
    }

    /**
     * Sets the location and reloads data for this location.
     * 
     * @param newLocation the new location, or {@code null} if unknown
     */
    public void setLocation(final Location newLocation) {
        // A null location does not clear the stored one. The loader restarts with the previous
        // location, which may itself be null.
        if (null == newLocation) {
            reloadLoader();
        } else if (!newLocation.equals(location)) {
            location = newLocation;
            reloadLoader();
        }
    }

    /**
     * Sets the visibility of the empty view.
     * 
     * @param value {@code true} if the view should be visible, {@code false} otherwise
     */
    public final void setEmptyStateVisible(final boolean value) {
        ViewFinder.findViewById(getView(), android.R.id.empty).setVisibility(value ? View.VISIBLE : View.GONE);
        setContentShown(true);
    }

    /**
     * Restarts the loader for the current location.
     */
    protected void reloadLoader() {
        final Bundle loaderArgs = new Bundle();
        // Location is null here until one has been set.
        loaderArgs.putParcelable("location", location); //$NON-NLS-1$
        // loaderCallbacks is never assigned in this class and must be set before the first reload.
        getLoaderManager().restartLoader(ProximateLocationsLoaderCallbacks.LOADER_ID, loaderArgs, loaderCallbacks);
    }
}
