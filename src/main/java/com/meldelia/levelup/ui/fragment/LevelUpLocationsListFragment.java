/*
 * Lists nearby locations without a header, opening the basic location details screen when a row is
 * clicked. onViewCreated attaches a loading footer, the empty view and the base scroll listener,
 * then starts the loader; showLocations sets a PlainLocationsAdapter on the first results and
 * refreshes its items afterwards. Unlike the featured list, setLoading drives the loading
 * indicator, the empty state is forced on only when the adapter holds no rows, and increaseLimit
 * tells a LocationsListActivity host to continue.
 */
package com.meldelia.levelup.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.activity.LocationDetailsActivity;
import com.meldelia.levelup.ui.activity.LocationsListActivity;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.meldelia.levelup.ui.revieworder.ItemsAdapter;
import com.meldelia.levelup.ui.revieworder.PlainLocationsAdapter;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.List;

/**
 * Shows LevelUp locations in a list.
 */
public class LevelUpLocationsListFragment extends AbstractNearbyLocationsListFragment {

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListView listView = (ListView) view.findViewById(android.R.id.list);

        loadingFooter = getLayoutInflater().inflate(
                LayoutIds.levelup_places_list_loading_footer, listView, false);

        // The footer is added before any adapter, so the list wraps the adapter set later in a
        // HeaderViewListAdapter; showLocations relies on that wrapper on every call after the
        // first.
        listView.addFooterView(loadingFooter, null, false);

        final View emptyView = ViewFinder.findViewById(view, android.R.id.empty);
        listView.setEmptyView(emptyView);

        listView.setOnScrollListener(new ScrollListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /**
             * Open the details of the clicked location.
             *
             * @param adapterView the parent AdapterView of the view which has
             *        been clicked
             * @param anItemView the child View within the parent which has been
             *        clicked
             * @param position the zero-based, header-inclusive
             *        index of the view within the parent view
             * @param itemId the ID of an object the view represents, if there is one
             */
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View anItemView,
                    final int position, final long itemId) {

                final ListView list = (ListView) ViewFinder.findViewById(
                        LevelUpLocationsListFragment.this.getView(),
                        android.R.id.list);
                // The footer was added with null data and is not selectable, so only adapter rows
                // get here; the null check skips any row without a location.
                final ProximateLocation proximateLocation =
                        (ProximateLocation) list.getItemAtPosition(position);

                if (proximateLocation != null) {
                    final Intent intent = ActivityIntents.getActivityIntent(
                                    LevelUpLocationsListFragment.this.getActivity(),
                                    StringIds.levelup_activity_location_details);

                    LocationDetailsActivity.putLocationExtra(intent, proximateLocation.location);
                    startActivity(intent);
                }
            }
        });

        setLoadingIndicator(false);

        reloadLoader();
    }

    /**
     * Adds a list of nearby locations to the UI.
     *
     * @param locations the collection of nearby locations to add to the UI.
     */
    @Override
    public void showLocations(final List<ProximateLocation> locations) {
        final ListView list = (ListView) ViewFinder.findViewById(getView(), android.R.id.list);

        final HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();

        if (adapter == null) {
            final PlainLocationsAdapter locationsAdapter = new PlainLocationsAdapter();
            if (locations != null) {
                locationsAdapter.setItems(locations);
            }
            // Set directly; ListView adds the footer wrapper itself, and the else branch unwraps
            // it on the next call.
            list.setAdapter(locationsAdapter);
        } else {
            final ItemsAdapter locationAdapter =
            (ItemsAdapter) adapter
                    .getWrappedAdapter();
            locationAdapter.setItems(locations);
        }
    }

    /**
     * Lets a {@link LocationsListActivity} host continue.
     */
    @Override
    public final void increaseLimit(int limit) {
        super.increaseLimit(limit);
        // Only a LocationsListActivity host is told to continue; any other host gets just the base
        // behaviour.
        if (getActivity() instanceof LocationsListActivity) {
            ((LocationsListActivity) getActivity()).onContinue();
        }
    }

    @Override
    public final void setEmptyVisible(final boolean visible) {
        if (visible) {
            final ListView listView = (ListView) ViewFinder.findViewById(getView(), android.R.id.list);
            // Counts adapter rows only: with one footer and no results getCount is 1 and this is
            // 0, so the empty state is forced visible; with three results it is 3 and nothing
            // extra happens.
            final int adapterCount =
                    listView.getCount() - listView.getFooterViewsCount()
                            - listView.getHeaderViewsCount();

            if (adapterCount == 0) {
                setEmptyStateVisible(true);
            }
        }

        // The base class still handles the flag in every case, after the check above.
        super.setEmptyVisible(visible);
    }

    @Override
    protected final void loadLocations() {
        loaderCallbacks = new ProximateLocationsLoaderCallbacks(this);
    }

    @Override
    public void setLoading(final boolean loading) {
        // Here the loading flag shows and hides the loading indicator directly.
        setLoadingIndicator(loading);
    }
}
