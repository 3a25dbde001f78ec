package com.meldelia.levelup.ui.fragment.orderahead;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldelia.levelup.core.model.LocationList;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.request.factory.LocationListRequest;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.adapter.LocationListAdapter;
import com.meldelia.levelup.ui.adapter.ProximateLocationAdapter;
import com.meldelia.levelup.ui.callback.AbstractLocationListRefreshCallback;
import com.meldelia.levelup.ui.callback.LevelUpWorkerCallback;
import com.meldelia.levelup.ui.callback.PagingLevelUpWorkerWrapperCallback;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.loader.LocationLoaderCallbacks;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.LocationRequestFactory;
import com.meldelia.levelup.ui.util.ScrollUtils;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.ArrayList;

/**
 * A fragment that will allow the user to view a list of Locations to pick up from.
 */
public abstract class AbstractPickupLocationPickerFragment extends AbstractContentFragment {

    /**
     * The loader key.
     */
    private static final int LOADER_ID = IdGenerator.generateId();

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate; each is
     * derived from this class and the field name it stores.
     */
    private static final String DONE_LOADING_PAGES_KEY = ExtraKeys.getExtraKey(
            AbstractPickupLocationPickerFragment.class, "mDoneLoadingPages");

    private static final String PICKUP_LOCATIONS_KEY = ExtraKeys.getExtraKey(
            AbstractPickupLocationPickerFragment.class, "mPickupLocations");

    private static final String LAST_PAGE_REQUESTED_KEY = ExtraKeys.getExtraKey(
            AbstractPickupLocationPickerFragment.class, "mLastPageRequested");

    private static final String LOCATION_LIST_CALLBACK_KEY = ExtraKeys.getExtraKey(
            AbstractPickupLocationPickerFragment.class, "mLocationListCallback");

    private static final String PAGING_CALLBACK_KEY = ExtraKeys.getExtraKey(
            AbstractPickupLocationPickerFragment.class, "mPagingCallback");

    private static final String USER_LOCATION_KEY = ExtraKeys.getExtraKey(
            AbstractPickupLocationPickerFragment.class, "mUserLocation");

    /**
     * Receives each loaded page and appends it to the fragment's list. The list is never cleared
     * here, so successive pages accumulate in request order.
     */
    public static class LocationListCallback extends AbstractLocationListRefreshCallback {

        /**
         * Creator for this {@link Parcelable}.
         */
        public static final Parcelable.Creator<LocationListCallback> CREATOR =
                createCreator(LocationListCallback.class);

        /**
         * Null while the fragment is between onStop() and onStart(), and after this callback is
         * rebuilt from a Parcel. A result delivered then leaves the fragment untouched.
         */
        AbstractPickupLocationPickerFragment mFragment;

        /**
         * Create a new instance of this class.
         *
         * @param workerRequest The request used to load data.
         * @param fragment The fragment that holds the information about the list of locations.
         */
        public LocationListCallback(@NonNull final AbstractRequest workerRequest,
                @Nullable final AbstractPickupLocationPickerFragment fragment) {
            super(workerRequest, LocationListCallback.class.getName());

            mFragment = fragment;
        }

        /**
         * Constructor called by {@link #CREATOR}.
         *
         * @param source A {@link Parcel} to read from.
         */
        public LocationListCallback(@NonNull final Parcel source) {
            super(source);
        }

        @Override
        protected final void onSuccess(@NonNull final FragmentActivity activity,
                @Nullable final Parcelable result) {
            final LocationList locationList = (LocationList) result;

            if (null != mFragment) {
                // A restored list or earlier pages may already be present; only the first delivery
                // creates it.
                if (null == mFragment.mPickupLocations) {
                    mFragment.mPickupLocations = new ArrayList<>();
                }

                if (null != locationList) {

                    for (final com.meldelia.levelup.core.model.Location location : locationList) {
                        final float distance;

                        // Distance comes from the shared one-element buffer and is the first
                        // result distanceBetween() writes. Without a user location, -1 is stored
                        // as a marker for "distance unknown".
                        if (null != mFragment.mUserLocation) {
                            Location.distanceBetween(mFragment.mUserLocation.getLatitude(),
                                    mFragment.mUserLocation.getLongitude(),
                                    location.getLatitude(), location.getLongitude(),
                                    mFragment.mDistanceResults);
                            distance = mFragment.mDistanceResults[0];
                        } else {
                            distance = -1.0F;
                        }

                        mFragment.mPickupLocations.add(new ProximateLocation(location, distance));
                    }
                }

                // With no view yet the adapter is null. The accumulated list is still kept and is
                // handed to the adapter when a(view, ...) runs.
                if (null != mFragment.mAdapter) {
                    mFragment.mAdapter.setLocations(mFragment.mPickupLocations);
                    mFragment.setContentShown(true);
                }
            }
        }
    }

    /**
     * Wraps the list callback and tracks paging state (next page URI, last-page flag) for
     * onScrollEnd().
     */
    public static class PickupLocationsPagingCallback extends
            PagingLevelUpWorkerWrapperCallback<LocationList> {

        /**
         * Creator for this {@link Parcelable}.
         */
        public static final Parcelable.Creator<PickupLocationsPagingCallback> CREATOR =
                createCreator(PickupLocationsPagingCallback.class);

        private AbstractPickupLocationPickerFragment mFragment;

        /**
         * Create a new instance of this callback.
         *
         * @param callback The wrapped callback.
         * @param fragment The fragment that holds the information about the list of locations.
         */
        public PickupLocationsPagingCallback(
                @NonNull final LevelUpWorkerCallback<LocationList> callback,
                @Nullable final AbstractPickupLocationPickerFragment fragment) {
            super(callback);

            mFragment = fragment;
        }

        /**
         * Constructor called by {@link #CREATOR}.
         *
         * @param source A {@link Parcel} to read from.
         */
        public PickupLocationsPagingCallback(@NonNull final Parcel source) {
            super(source);
        }

        @Override
        public final void onLoadFinished(@NonNull final FragmentActivity activity) {
            super.onLoadFinished(activity);

            // Once the last page arrives, mDoneLoading is set so a recreated view skips the
            // footer. The footer is removed only once because it is nulled right after.
            if (mIsLastPageLoaded && null != mFragment) {
                mFragment.mDoneLoading = true;

                if (null != mFragment.mLoadingFooter) {
                    mFragment.mList.removeFooterView(mFragment.mLoadingFooter);
                    mFragment.mLoadingFooter = null;
                }
            }
        }
    }

    /**
     * The footer is added as non-selectable, so clicked positions always hold a ProximateLocation.
     */
    private final class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View itemView, int position,
                long id) {
            com.meldelia.levelup.core.model.Location location =
                    ((ProximateLocation) adapterView.getItemAtPosition(position)).location;
            onLocationSelected(location);
        }
    }

    /**
     * Implement a method to respond when the user selects a Location.
     *
     * @param location The location they selected.
     */
    public abstract void onLocationSelected(
            @NonNull final com.meldelia.levelup.core.model.Location location);

    /**
     * The list we are displaying.  We need to keep a reference so we can remove the loading
     * footer.
     */
    private ListView mList;

    /**
     * The view that holds the loading footer.  Can be null if the list is loaded.
     */
    @Nullable
    private View mLoadingFooter;

    /**
     * The adapter containing the data to display.
     */
    private LocationListAdapter<ProximateLocation> mAdapter;

    /**
     * The locations to display.
     */
    @Nullable
    private ArrayList<ProximateLocation> mPickupLocations;

    /**
     * Whether all pages have been loaded.
     */
    private boolean mDoneLoading;

    /**
     * The URI of the last page we requested.
     */
    @Nullable
    private Uri mLastPageRequested;

    /**
     * The location list callback.
     */
    @Nullable
    private LocationListCallback mLocationListCallback;

    /**
     * The paging callback we use to load location lists.
     */
    @Nullable
    private PickupLocationsPagingCallback mPagingCallback;

    /**
     * An array that distanceBetween() writes into.
     */
    private final float[] mDistanceResults = new float[1];

    /**
     * The {@link Location} for the user or {@code null} if we don't have one.
     */
    @Nullable
    private Location mUserLocation;

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != savedInstanceState) {
            mDoneLoading = savedInstanceState.getBoolean(DONE_LOADING_PAGES_KEY);
            mLastPageRequested = savedInstanceState.getParcelable(LAST_PAGE_REQUESTED_KEY);

            mLocationListCallback = savedInstanceState.getParcelable(LOCATION_LIST_CALLBACK_KEY);

            mPagingCallback = savedInstanceState.getParcelable(PAGING_CALLBACK_KEY);

            mPickupLocations = savedInstanceState.getParcelableArrayList(PICKUP_LOCATIONS_KEY);

            mUserLocation = savedInstanceState.getParcelable(USER_LOCATION_KEY);
        }
    }

    @NonNull
    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.levelup_fragment_location_picker,
                container, false);
    }

    @Override
    public final void onViewCreated(@NonNull final View view,
            @Nullable final Bundle savedInstanceState) {

        mList = (ListView) ViewFinder.findViewById(view, android.R.id.list);
        mList.setOnItemClickListener(new ItemClickListener());
        mList.setOnScrollListener(new ScrollListener());

        mAdapter = new ProximateLocationAdapter();
        mList.setAdapter(mAdapter);

        // The footer stays until the paging callback sees the last page. The restored mDoneLoading
        // keeps it from returning after recreation.
        if (!mDoneLoading) {
            mLoadingFooter = getLayoutInflater()
                    .inflate(AppResources.LayoutIds.levelup_places_list_loading_footer, mList,
                            false);

            mList.addFooterView(mLoadingFooter, null, false);
        }

        // A null list means no page has been delivered yet, so content stays hidden until
        // deliverResult shows it. An empty but non-null list is shown as loaded.
        if (null == mPickupLocations) {
            setContentShown(false);
        } else {
            mAdapter.setLocations(mPickupLocations);
            setContentShown(true);
        }
    }

    @Override
    public final void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(
                AppResources.StringIds.levelup_order_ahead_location_picker_title);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Points any existing callbacks at this fragment before a request can deliver to them.
        setCallbackFragment(this);
        // Only starts loading when no request has been made yet. Restored callbacks are not
        // restarted here.
        if (null == mPagingCallback) {
            final LocationManager manager = (LocationManager) getActivity()
                    .getSystemService(Context.LOCATION_SERVICE);

            // With GPS enabled, the first page waits for a user location so results can carry
            // distances. Otherwise it loads at once and every distance is -1.
            if (null != manager && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                getLoaderManager().initLoader(LOADER_ID, null, new LocationUpdateCallback());
            } else {
                loadLocations();
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Unhooks the callbacks so a later delivery cannot touch this fragment or its views.
        setCallbackFragment(null);
    }

    @Override
    public final void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(DONE_LOADING_PAGES_KEY, mDoneLoading);
        outState.putParcelable(LAST_PAGE_REQUESTED_KEY, mLastPageRequested);
        outState.putParcelable(LOCATION_LIST_CALLBACK_KEY, mLocationListCallback);
        outState.putParcelable(PAGING_CALLBACK_KEY, mPagingCallback);
        // mPickupLocations may be null here; it then restores as null and content stays hidden.
        outState.putParcelableArrayList(PICKUP_LOCATIONS_KEY, mPickupLocations);
        outState.putParcelable(USER_LOCATION_KEY, mUserLocation);
    }

    private void loadLocations() {
        // Load the first page of locations.
        startRequest(new LocationListRequest(getActivity(), new AccessTokenCacheRetriever())
                .build(LocationRequestFactory.create(getActivity()), mUserLocation));
    }

    /**
     * Called by ScrollPagingHelper while scrolling, possibly many times. It returns early when
     * there is no callback yet, when the last page is loaded, or when the server gave no next
     * page.
     */
    private final ScrollUtils.OnScrollEndListener mPagingListener =
            new ScrollUtils.OnScrollEndListener() {
                @Override
                public final void onScrollEnd() {
                    if (null == mPagingCallback || mPagingCallback.mIsLastPageLoaded) {
                        // Don't request another page once all pages are loaded.

                        return;
                    }

                    // Remembered so it survives in saved state alongside the callbacks.
                    mLastPageRequested = mPagingCallback.mNextPageUri;

                    if (null == mLastPageRequested) {
                        // No next page
                        return;
                    }

                    startRequest(new LevelUpRequest(getActivity(), HttpMethod.GET, mLastPageRequested,
                            new AccessTokenCacheRetriever()));
                }
            };

    /**
     * Launches the request, setting a new request callback.
     *
     * @param request The request to launch.
     */
    private void startRequest(final AbstractRequest request) {
        // Each request replaces both callbacks, so the paging state always reflects the most
        // recent page. The paging callback wraps the list callback and forwards results to it.
        mLocationListCallback = new LocationListCallback(request, this);
        mPagingCallback = new PickupLocationsPagingCallback(mLocationListCallback, this);

        LevelUpWorkerFragment.startRequest(getFragmentManager(), request, mPagingCallback);
    }

    private final class LocationUpdateCallback extends LocationLoaderCallbacks {

        private LocationUpdateCallback() {

        }

        @NonNull
        @Override
        protected final Context getContext() {
            return getActivity();
        }

        @Override
        protected final void onLocationReceived(@Nullable final Location location) {
            // Only the first location triggers a load. Later updates, or a location restored from
            // saved state, do not start the list again.
            if (null == mUserLocation && null == mPagingCallback) {
                mUserLocation = location;
                loadLocations();
            }
        }
    }

    private final class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public final void onScrollStateChanged(@NonNull final AbsListView view,
                final int scrollState) {

        }

        @Override
        public final void onScroll(@NonNull final AbsListView view, final int firstVisibleItem,
                final int visibleItemCount, final int totalItemCount) {
            ScrollUtils.handleScroll(firstVisibleItem, visibleItemCount, totalItemCount,
                    mPagingListener);
        }
    }

    /**
     * Set the callback fragment that the callbacks will notify when they are done.
     *
     * @param fragment The fragment that will get the onLoad calls.
     */
    private void setCallbackFragment(
            @Nullable final AbstractPickupLocationPickerFragment fragment) {
        if (null != mPagingCallback) {
            mPagingCallback.mFragment = fragment;
        }

        if (null != mLocationListCallback) {
            mLocationListCallback.mFragment = fragment;
        }
    }
}
