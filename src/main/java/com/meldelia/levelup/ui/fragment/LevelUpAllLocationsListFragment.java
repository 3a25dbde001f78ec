/*
 * Lists nearby locations under a header pager that shows up to five featured locations, one per
 * merchant, and reloads them whenever the device location, the selected category or the search
 * query changes. onViewCreated builds the list with the pager header and a loading footer, then
 * reloadLoader packs the location, category and query into a bundle and restarts the loader with
 * loaderCallbacks. showLocations then fills or refreshes both the pager adapter and the list
 * adapter. A missing location shows a dialog that can finish the host activity. ActionViewCallback
 * slides the list up over the pager while the search view is expanded, and the category and last
 * slide offset survive state saves.
 */
package com.meldelia.levelup.ui.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.CollapsibleActionView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;
import com.meldelia.levelup.analytics.tracking.AnalyticsTracker;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.BuildVersions;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.activity.LocationFullDetailsActivity;
import com.meldelia.levelup.ui.loader.ImageLoaderFactory;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.meldelia.levelup.ui.revieworder.DistanceHeaderAdapter;
import com.meldelia.levelup.ui.revieworder.FeaturedLocationPagerAdapter;
import com.meldelia.levelup.ui.revieworder.ItemsAdapter;
import com.meldelia.levelup.ui.revieworder.ItemPagerAdapter;
import com.meldelia.levelup.ui.revieworder.LocationListAdapter;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.FeaturedPagerHelper;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows LevelUp locations below a pager of featured locations, filtered by
 * category and search query.
 */
public final class LevelUpAllLocationsListFragment extends
        AbstractNearbyLocationsListFragment implements IndexListener {

    /**
     * The key used to store the category.
     */
    private static final String CATEGORY_KEY =
            ExtraKeys.getExtraKey(LevelUpAllLocationsListFragment.class, "mCategory"); //$NON-NLS-1$
    /**
     * The key used to store the last offset.
     */
    private static final String LAST_OFFSET_KEY =
            ExtraKeys.getExtraKey(LevelUpAllLocationsListFragment.class, "mLastOffset"); //$NON-NLS-1$
    /**
     * Handles the expanding and collapsing of the search action view.
     */
    public final ActionViewCallback mActionViewCallback;
    /**
     * The view pager showing featured locations, if any.
     */
    private ViewPager mFeaturedPager;
    /**
     * The list of locations.
     */
    private ListView mLocationsView;
    /**
     * Passed to the adapter of the featured pager.
     */
    private ImageLoader mLocationHelper;
    /**
     * Drives the featured pager.
     */
    private FeaturedPagerHelper mFeaturedPagerHelper;
    /**
     * The current search query string, or {@literal null} if the fragment is not
     * currently acting as a search results list.
     */
    private String mSearchQuery;
    /**
     * The currently-selected category.
     */
    private int mCategory = -1;

    /**
     * The distance the layout has been translated last.
     */
    private int mLastOffset = -1;

    /**
     * Creates a new all locations list fragment.
     */
    public LevelUpAllLocationsListFragment() {
        // Created eagerly so the public field can be used as soon as the fragment exists; its
        // callbacks dereference mLocationsView and mFeaturedPager, so they must not fire before
        // onViewCreated has set them.
        mActionViewCallback = new ActionViewCallback();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The image loader is obtained before any view exists because showLocations hands it to
        // the featured pager adapter the first time results arrive.
        mLocationHelper = ImageLoaderFactory.getImageLoader(ArgumentUtils.checkNotNull(getActivity()));
        if (savedInstanceState != null) {
            // On recreation the category falls back to -1, meaning no category, if the key is
            // absent; mLastOffset gets Bundle's default of 0 when missing, though
            // onSaveInstanceState always writes both keys.
            mCategory = savedInstanceState.getInt(CATEGORY_KEY, -1);
            mLastOffset = savedInstanceState.getInt(LAST_OFFSET_KEY);
        }
    }

    /**
     * Pause the auto-scrolling.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Clears messages queued on the pager helper with code 0 so the featured pager stops
        // advancing while paused; relies on onViewCreated having created the helper first.
        mFeaturedPagerHelper.removeMessages(0);
    }

    /**
     * Ensure that the auto-scrolling has started.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restarts auto-scrolling each time the fragment comes back, undoing the removal done in
        // onPause.
        mFeaturedPagerHelper.startAutoScroll();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so a recreated fragment reloads the same category and can still slide the list
        // when the pager height reads 0.
        outState.putInt(CATEGORY_KEY, mCategory);
        outState.putInt(LAST_OFFSET_KEY, mLastOffset);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Header params: full list width and the height of its content, so the pager header sizes
        // itself.
        final AbsListView.LayoutParams layoutParams =
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        final ListView listView = (ListView) ViewFinder.findViewById(view, android.R.id.list);
        mLocationsView = listView;

        // The featured layout is inflated into a FrameLayout wrapper so it can be added as a list
        // header carrying list-style layout params.
        final FrameLayout pagerLayout = new FrameLayout(getActivity());
        pagerLayout.setLayoutParams(layoutParams);
        View.inflate(getActivity(), LayoutIds.levelup_places_list_featured, pagerLayout);

        // loadingFooter is inherited state; it is inflated with the list as parent only to get
        // matching layout params, and is attached just below.
        loadingFooter =
                getLayoutInflater().inflate(LayoutIds.levelup_places_list_loading_footer,
                        listView, false);

        // Header and footer are added before any adapter is set and are not selectable; once they
        // exist, ListView wraps the adapter set later in a HeaderViewListAdapter, which is what
        // showLocations casts getAdapter() to.
        listView.addHeaderView(pagerLayout, null, false);
        listView.addFooterView(loadingFooter, null, false);

        final View emptyView = view.findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);

        // The search listener extends the base scroll listener and calls through to it, so base
        // scroll behaviour is kept while searches are tracked.
        listView.setOnScrollListener(new SearchScrollListener());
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

                final ListView list =
                        (ListView) ViewFinder.findViewById(LevelUpAllLocationsListFragment.this.getView(),
                                android.R.id.list);
                // Positions include the header, so the item is read back through the list, which
                // accounts for the offset; header and footer were added with null data, so those
                // positions yield null and are skipped.
                final ProximateLocation proximateLocation =
                        (ProximateLocation) list.getItemAtPosition(position);

                if (proximateLocation != null) {
                    final Intent intent =
                            ActivityIntents.getActivityIntent(LevelUpAllLocationsListFragment.this.getActivity(),
                                StringIds.levelup_activity_location_full_details);
                    LocationFullDetailsActivity.putLocationExtra(intent,
                            proximateLocation.location);
                    startActivity(intent);
                }
            }
        });

        final ViewPager pager = (ViewPager) ViewFinder.findViewById(pagerLayout,
                IdResources.levelup_places_list_featured_pager);
        mFeaturedPager = (ViewPager) ViewFinder.findViewById(pagerLayout,
                IdResources.levelup_places_list_featured_pager);

        // The helper drives the pager found in the header; pager and mFeaturedPager refer to the
        // same view.
        mFeaturedPagerHelper = new FeaturedPagerHelper(pager);

        // Starts with the loading indicator hidden; this class only ever passes false here, as
        // setLoading toggles the empty state instead.
        setLoadingIndicator(false);

        // Starts the first load with whatever location, category and query are set so far.
        reloadLoader();
    }

    @Override
    public void setLoading(final boolean loading) {
        // While loading, the empty view is hidden so it does not appear before results arrive; the
        // loading indicator is left as it is.
        setEmptyStateVisible(!loading);
    }

    /**
     * Set the query that is used when searching for a location to display.
     *
     * @param query the query to use.
     */
    public void setSearchQuery(final String query) {
        mSearchQuery = query;
        // Every call restarts the loader at once, even with an unchanged query; a null query is
        // put into the loader bundle as is.
        reloadLoader();
    }

    /**
     * Called when we switch between different pages.
     *
     * @param position the new page position.
     */
    @Override
    public void onPositionChanged(final int position) {
        final int oldPosition = mCategory;
        // Only a real change reloads: with mCategory 2, a call with position 2 does nothing, while
        // position 3 stores 3, flags the callbacks for a pending reset and restarts the loader.
        if (oldPosition != position) {
            mCategory = position;
            loaderCallbacks.mPendingReset = true;
            reloadLoader();
        }
    }

    @Override
    public void showLocations(final List<ProximateLocation> locations) {
        final ListView list = (ListView) ViewFinder.findViewById(getView(), android.R.id.list);

        // Up to five locations, one per merchant, for the featured pager.
        final List<ProximateLocation> distinctItems = new ArrayList<>();
        // Keeps the first location of each merchant in list order: with merchant ids 7, 7, 9, 4,
        // 9, 3, 8, 5 the pager gets the locations at indexes 0, 2, 3, 5 and 6, and the loop stops
        // once five are collected.
        final Set<Long> merchantIds = new HashSet<>();
        for (final ProximateLocation item : locations) {
            final long merchantId = item.location.getMerchantId();
            if (!merchantIds.contains(merchantId)) {
                distinctItems.add(item);
                merchantIds.add(merchantId);

                if (distinctItems.size() >= 5) {
                    break;
                }
            }
        }

        // The pager lives in the list header, so it is found through the list rather than the
        // fragment's root view.
        final ViewPager pager = (ViewPager) list.findViewById(
                IdResources.levelup_places_list_featured_pager);
        final ItemPagerAdapter pagerAdapter = (ItemPagerAdapter) pager.getAdapter();
        // The first result creates the pager adapter with the click callback and image loader;
        // later results only swap its items.
        if (pagerAdapter == null) {
            pager.setAdapter(new FeaturedLocationPagerAdapter(ArgumentUtils.checkNotNull(getActivity()),
                    distinctItems, new FeaturedLocationClickCallback(),
                    ArgumentUtils.checkNotNull(mLocationHelper)));
        } else {
            pagerAdapter.setItems(distinctItems);
        }

        final HeaderViewListAdapter adapter =
        (HeaderViewListAdapter) list.getAdapter();
        // getAdapter() is null until the first result sets one, and afterwards returns the header
        // wrapper ListView created because of the header and footer.
        if (adapter == null) {
            // On first results the location adapter is wrapped in a DistanceHeaderAdapter; later
            // calls take that wrapper back out with getWrappedAdapter, cast it to ItemsAdapter and
            // set the new items on it.
            final LocationListAdapter locationListAdapter = new LocationListAdapter(
                    ArgumentUtils.checkNotNull(getActivity().getApplicationContext()));
            if (locations != null) {
                locationListAdapter.setItems(locations);
            }

            final DistanceHeaderAdapter distanceAdapter =
                    new DistanceHeaderAdapter(locationListAdapter);

            list.setAdapter(distanceAdapter);
        } else {
            final ItemsAdapter locationAdapter =
            (ItemsAdapter) adapter.getWrappedAdapter();
            locationAdapter.setItems(locations);
        }
    }

    @Override
    protected void loadLocations() {
        // Binds the loader callbacks to this fragment; reloadLoader passes this object on every
        // restart.
        loaderCallbacks = new ProximateLocationsLoaderCallbacks(this);
    }

    @Override
    public void setLocation(final Location loc) {
        if (loc != null) {
            // A location equal to the current one is ignored, so repeated identical fixes do not
            // restart the loader.
            if (!loc.equals(location)) {

                final LocationErrorDialogFragment existingDialog =
                        (LocationErrorDialogFragment) getFragmentManager()
                                .findFragmentByTag(LocationErrorDialogFragment.class.getName());
                if (existingDialog != null) {
                    // A new location removes any showing error dialog; commitAllowingStateLoss
                    // lets this run even after the activity has saved its state, where commit
                    // would throw.
                    getFragmentManager().beginTransaction().remove(existingDialog).commitAllowingStateLoss();
                }

                location = loc;
                reloadLoader();
            }
        } else {
            setLoadingIndicator(false);
            // No location: the indicator is hidden and the error dialog is shown, tagged with the
            // class name so repeated null updates add it only once.
            if (getFragmentManager().findFragmentByTag(LocationErrorDialogFragment.class.getName()) == null) {
                final DialogFragment newDialog = new LocationErrorDialogFragment();
                getFragmentManager().beginTransaction()
                        .add(newDialog, LocationErrorDialogFragment.class.getName())
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void reloadLoader() {
        // location and search_query are always put, possibly as null; category is left out
        // entirely when it is -1, so the loader sees no category at all.
        final Bundle bundle = new Bundle(3);
        bundle.putParcelable("location", location);
        if (-1 != mCategory) {
            bundle.putInt("category", mCategory);
        }
        bundle.putString("search_query", mSearchQuery);
        // restartLoader drops any load in progress for this ID and starts a new one with these
        // arguments.
        getLoaderManager().restartLoader(
                ProximateLocationsLoaderCallbacks.LOADER_ID, bundle, loaderCallbacks);
    }

    /**
     * A child fragment for informing the user about location errors.
     */
    public static final class LocationErrorDialogFragment extends DialogFragment {

        /**
         * Finish the host activity when the dialog gets canceled.
         */
        @Override
        public void onCancel(final DialogInterface dialog) {
            super.onCancel(dialog);
            // Cancelling the dialog finishes the host activity; pressing the positive button
            // dismisses it rather than cancelling, so the activity stays.
            getActivity().finish();
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final AlertDialog.Builder value = new AlertDialog.Builder(getActivity());
            value.setTitle(StringIds.levelup_location_not_found_title);
            value.setMessage(StringIds.levelup_location_not_found_message);
            value.setPositiveButton(
                    StringIds.levelup_location_not_found_positive_button_text,
                    new DialogInterface.OnClickListener() {
                        /**
                         * Show location settings.
                         */
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Opens the system location settings; a later non-null setLocation
                            // removes this dialog.
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
            return value.create();
        }
    }

    /**
     * Opens the details of a location clicked in the featured pager.
     */
    private final class FeaturedLocationClickCallback implements ItemPagerAdapter.ItemClickCallback {

        /**
         * Launch the activity when a location is touched.
         */
        @Override
        public void onItemClick2(final Object location) {
            // The pager adapter hands over its item as Object; it is cast back and ignored when
            // null.
            final ProximateLocation proximateLocation = (ProximateLocation) location;
            if (proximateLocation != null) {
                final Activity activity = getActivity();
                final Intent intent = ActivityIntents.getActivityIntent(activity,
                        StringIds.levelup_activity_location_full_details);

                LocationFullDetailsActivity.putLocationExtra(intent, proximateLocation.location);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Tracks a search in analytics once the results of a new search query are scrolled.
     */
     private final class SearchScrollListener extends AbstractNearbyLocationsListFragment.ScrollListener {
        /**
         * The previous search query - we don't track search results more than once.
         */
        private String lastSearchQuery;
        /**
         * The last visible end item.
         */
        private int lastVisibleEnd;

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem,
                final int visibleItemCount, final int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            // end is one past the last visible position, counted with the header and footer rows.
            final int end = firstVisibleItem + visibleItemCount;
            if (!TextUtils.isEmpty(LevelUpAllLocationsListFragment.this.mSearchQuery)) {
                final boolean changed = end != lastVisibleEnd;
                lastVisibleEnd = end;
                // Tracks only during a search, only on a scroll that moves the visible end, and
                // once per query: after searching pizza, a first scroll from end 0 to 6 logs and
                // remembers it, and further scrolls log nothing until the query changes.
                if (changed && LevelUpAllLocationsListFragment.this.mSearchQuery != null
                        && !LevelUpAllLocationsListFragment.this.mSearchQuery.equals(lastSearchQuery)) {
                    final Context context = ArgumentUtils.checkNotNull(LevelUpAllLocationsListFragment.this.getActivity());
                    AnalyticsTracker.trackEvent(context,
                            ArgumentUtils.checkNotNull(context.getString(StringIds.levelup_analytics_category_ui_action)),
                            ArgumentUtils.checkNotNull(context.getString(StringIds.levelup_analytics_action_locations_search_performed)),
                            LevelUpAllLocationsListFragment.this.mSearchQuery, null);
                    lastSearchQuery = LevelUpAllLocationsListFragment.this.mSearchQuery;
                }
            }


        }
    }

    /**
     * Handles the search action view. When it is expanded, the list is moved up by the height
     * of the featured pager; when it is collapsed, the list is moved back.
     */
    public final class ActionViewCallback implements CollapsibleActionView {
        @Override
        public void onActionViewCollapsed() {
            if (BuildVersions.isSupported()) {
                final FrameLayout.LayoutParams listLayoutParams =
                        (FrameLayout.LayoutParams) mLocationsView.getLayoutParams();
                // Uses the pager's live height, falling back to the last offset used when the
                // pager measures 0, for example before layout after recreation.
                final int offset = mFeaturedPager.getHeight() == 0
                        ? LevelUpAllLocationsListFragment.this.mLastOffset
                        : mFeaturedPager.getHeight();
                ObjectAnimator layoutAnimator = null;
                // Only undoes a slide that is in effect, which a negative bottom margin marks.
                if (listLayoutParams.bottomMargin < 0) {
                    listLayoutParams.bottomMargin = 0;
                    mLocationsView.setLayoutParams(listLayoutParams);
                    // Animates from the slid position back to the top of its layout over 300 ms.
                    layoutAnimator =
                            ObjectAnimator.ofFloat(mLocationsView, "translationY", -offset, 0);
                    mLastOffset = offset;
                }
                if (null != layoutAnimator) {
                    layoutAnimator.setDuration(300L);
                    layoutAnimator.start();
                }
            }
        }

        @Override
        public void onActionViewExpanded() {
            if (BuildVersions.isSupported()) {
                final FrameLayout.LayoutParams listLayoutParams =
                        (FrameLayout.LayoutParams) mLocationsView.getLayoutParams();
                final int offset = mFeaturedPager.getHeight() == 0
                        ? LevelUpAllLocationsListFragment.this.mLastOffset
                        : mFeaturedPager.getHeight();
                ObjectAnimator layoutAnimator = null;
                // Slides only when not already slid and the offset is known; if the height is 0
                // and mLastOffset is still -1, nothing happens.
                if (listLayoutParams.bottomMargin == 0 && offset > 0) {
                    // With a 240 pixel pager the bottom margin becomes -240, so the list extends
                    // that much further down, and the translation moves it up 240 to cover the
                    // pager without leaving a gap at the bottom.
                    listLayoutParams.bottomMargin = -offset;
                    mLocationsView.setLayoutParams(listLayoutParams);
                    layoutAnimator =
                            ObjectAnimator.ofFloat(mLocationsView, "translationY", 0, -offset);
                    mLastOffset = offset;
                }
                if (null != layoutAnimator) {
                    layoutAnimator.setDuration(300L);
                    layoutAnimator.start();
                }
            }
        }
    }
}
