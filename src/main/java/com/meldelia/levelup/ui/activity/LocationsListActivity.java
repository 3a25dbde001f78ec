package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meldelia.levelup.core.model.LocationList;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.NetworkInfoProvider;
import com.meldelia.levelup.core.net.request.factory.LocationListRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.Request;
import com.meldelia.levelup.core.storage.provider.LocationContract;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.AbstractAutoNextPagingCallback;
import com.meldelia.levelup.ui.callback.LevelUpWorkerCallback;
import com.meldelia.levelup.ui.callback.LocationListRefreshCallback;
import com.meldelia.levelup.ui.callback.PagingLevelUpWorkerWrapperCallback;
import com.meldelia.levelup.ui.fragment.AbstractNearbyLocationsListFragment;
import com.meldelia.levelup.ui.fragment.LevelUpLocationsListFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.util.LevelUpKeyProvider;

import java.util.Date;

/**
 * Activity that displays a paged list of locations.
 */
public class LocationsListActivity extends LocationRequestActivity {

    /**
     * Paging callback that updates the locations list fragment.
     */
    private static final class LocationListNextPagingCallback extends
    PagingLevelUpWorkerWrapperCallback<LocationList> {

        /**
         * {@link Parcelable.Creator} to inflate an instance of this class from a {@link Parcel}.
         */
        public static final Parcelable.Creator<LocationListNextPagingCallback> CREATOR =
                createCreator(LocationListNextPagingCallback.class);

        /**
         * @param callback the callback that is managing refresh states.
         */
        public LocationListNextPagingCallback(final LevelUpWorkerCallback<LocationList> callback) {
            super(callback);
        }

        /**
         * @param source a {@link Parcel} that was previously written with
         *            {@link #writeToParcel(Parcel, int)}.
         */
        public LocationListNextPagingCallback(final Parcel source) {
            super(source);
        }

        /**
         * Clears the paging flag once a page finishes, so onContinue may request the next one. It
         * then shows the empty view when the page reported no locations.
         */
        @Override
        public final void onLoadFinished(final FragmentActivity loaderContext) {
            super.onLoadFinished(loaderContext);

            /*
             * Paging is no longer in progress.
             */
            pagingInProgress = false;

            // The list fragment must be attached under the AbstractNearbyLocationsListFragment
            // class-name tag, as onCreate adds it.
            final LevelUpLocationsListFragment locationsFragment =
                    (LevelUpLocationsListFragment)
                    loaderContext.getSupportFragmentManager()
                    .findFragmentByTag(AbstractNearbyLocationsListFragment.class.getName());

            locationsFragment.setEmptyVisible(mIsLastPageLoaded);
        }
    }

    /**
     * Saved-state key for the paging callback.
     */
    private static final String pagingCallbackKey =
            ExtraKeys.getExtraKey(LocationsListActivity.class,
                    "mPagingCallback");

    /**
     * Tracks whether we're paging so that onContinue() doesn't fire erroneously.
     */
    private static boolean pagingInProgress = false;

    /**
     * The current "next"/paging callback. {@code null} if paging callback must be reset.
     */
    private LocationListNextPagingCallback nextPagingCallback;

    @Override
    protected final Runnable onRetry() {
        // Reloads from the first request only when no paging callback is held. Once one exists,
        // further pages come from onContinue instead.
        return new Runnable() {
            @Override
            public final void run() {
                /*
                 * If we have a "next" callback, retry is handled in
                 * onContinue().
                 */
                if (null == nextPagingCallback) {
                    getSupportLoaderManager().restartLoader(requestLoaderId, null,
                            requestLoaderCallbacks);
                }
            }
        };
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.levelup_activity_locations_list);
        setTitle(R.string.levelup_title_locations_list);

        // On first start the list fragment is added. On recreation only the saved paging callback
        // is restored, and it may be null.
        if (null == savedInstanceState) {
            final LevelUpLocationsListFragment locationLists = newLocationsListFragment();

            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.levelup_activity_content, locationLists,
                    AbstractNearbyLocationsListFragment.class.getName());
            transaction.commit();
        } else {
            nextPagingCallback =
                    savedInstanceState
                            .getParcelable(pagingCallbackKey);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // May store null. After recreation retry then reloads from the first request.
        outState.putParcelable(pagingCallbackKey, nextPagingCallback);
    }

    /**
     * @return a new instance of the list fragment to use for the locations list. Individual clients
     *         may override this method if it is necessary to add additional functionality to the
     *         {@link LevelUpLocationsListFragment}.
     */
    protected LevelUpLocationsListFragment newLocationsListFragment() {
        return new LevelUpLocationsListFragment();
    }

    @Override
    protected final Request createRequest(final Context context) {

        // A fresh builder is made on every call with the current lastLocation, so each page
        // request uses the latest known location.
        final LocationListRequestBuilder requestBuilder =
                new LocationListRequestBuilder(
                        context, new AccessTokenCacheRetriever(),
                        new NetworkInfoProvider(
                                context), LevelUpKeyProvider
                                        .getAppId(context),
                        lastLocation);

        return requestBuilder;

    }

    /**
     * Loads the location list for the request.
     * 
     * @param request the fetched AbstractRequest.
     */
    @Override
    protected final void onRequestLoaded(final AbstractRequest request) {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        // Reuse the callback of an existing paging worker fragment, if any.
        final LevelUpWorkerFragment fragment =
                (LevelUpWorkerFragment) fragmentManager
                        .findFragmentByTag(AbstractAutoNextPagingCallback.class.getName());

        final LocationListNextPagingCallback pagingCallback;
        // A worker fragment already under the paging tag keeps its callback, so refresh state
        // carries over. The cast requires that callback to be a LocationListNextPagingCallback.
        if (null != fragment) {
            final LevelUpWorkerCallback<?> locationsCallback = fragment.getCallback();
            pagingCallback = (LocationListNextPagingCallback) locationsCallback;
        } else {
            // With no existing worker, a new refresh callback stamped with the current time is
            // wrapped for paging.
            final LevelUpWorkerCallback<LocationList> refreshCallback = new LocationListRefreshCallback(
                    new Date());
            pagingCallback = new LocationListNextPagingCallback(refreshCallback);
        }

        nextPagingCallback = pagingCallback;

        // Set before the worker starts, so onContinue ignores calls until this page completes.
        pagingInProgress = true;

        LevelUpWorkerFragment.restartRequest(fragmentManager, request, pagingCallback,
                LocationContract.getContentUri(this), null, null);
    }

    /**
     * Requests the next page only when no page is loading, a paging callback exists, it holds a
     * next-page URI, and the builder returns a request. Otherwise the call does nothing.
     */
    public final void onContinue() {
        if (pagingInProgress) {
            return;
        }

        final PagingLevelUpWorkerWrapperCallback<?> nextPagingCallback =
                this.nextPagingCallback;
        if (null != nextPagingCallback) {
            final Request requestBuilder = createRequest(this);

            final Uri nextUri =
                    nextPagingCallback.mNextPageUri;
            if (null != nextUri) {
                final AbstractRequest request = requestBuilder.buildRequest(nextUri);

                if (null != request) {
                    // Set only when a request was actually built. Otherwise the flag stays clear
                    // and a later call can try again.
                    pagingInProgress = true;

                    LevelUpWorkerFragment.startRequest(getSupportFragmentManager(),
                            request, nextPagingCallback);
                }
            }
        }
    }

}
