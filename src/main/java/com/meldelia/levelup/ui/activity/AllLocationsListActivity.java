/*
 * Shows a searchable list of locations that the user can swap for a map, using fragments placed in
 * the content container and a back stack. On first creation it adds the list fragment and a
 * viewless category fragment, and starts a categories GET whose result a worker fragment caches
 * through a categories loader. Text typed in the search view goes into mFilterText and on to the
 * list fragment; the text is saved in the instance state and reapplied when the activity and its
 * menu are rebuilt. Each request delivered by the parent's request loader reaches onRequestLoaded,
 * which runs it in a new worker fragment that reuses the previous worker's paging callback; that
 * callback's runRequest sends further requests back into onRequestLoaded.
 */
package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.meldelia.levelup.analytics.tracking.AnalyticsTracker;
import com.meldelia.levelup.core.model.LocationList;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.NetworkInfoProvider;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.CategoryRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.ContextRequest;
import com.meldelia.levelup.core.net.request.factory.Request;
import com.meldelia.levelup.core.storage.provider.CategoriesLoaderFactory;
import com.meldelia.levelup.core.storage.provider.LocationContract;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.callback.AbstractAutoNextPagingCallback;
import com.meldelia.levelup.ui.callback.CategoriesCacheCallback;
import com.meldelia.levelup.ui.callback.LevelUpWorkerCallback;
import com.meldelia.levelup.ui.callback.LocationListRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractCategorySelectionFragment;
import com.meldelia.levelup.ui.fragment.AbstractLocationsMapFragment;
import com.meldelia.levelup.ui.fragment.AbstractNearbyLocationsListFragment;
import com.meldelia.levelup.ui.fragment.CategorySelectionListFragment;
import com.meldelia.levelup.ui.fragment.LevelUpAllLocationsListFragment;
import com.meldelia.levelup.ui.fragment.LevelUpLocationsMapFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.util.KeyboardUtils;
import com.meldelia.levelup.ui.widget.SavedStateSearchView;

/**
 * This activity displays a list of all the locations, with an option to switch to
 * a map representation.
 */
public class AllLocationsListActivity extends LocationRequestActivity {

    /**
     * Key for saving filter text.
     */
    private static final String FILTER_TEXT_KEY =
            ExtraKeys.getExtraKey(AllLocationsListActivity.class, "mFilterText"); //$NON-NLS-1$

    /**
     * Saves the filter text across restarts.
     */
    @Nullable
    protected String mFilterText;
    /**
     * Whether or not Google Maps is available.
     */
    protected boolean mMapsAvailable;

    /**
     * On a first launch this adds the list, category and worker fragments. On recreation they are
     * not added again, and the saved filter text is reapplied. Both join the request loader.
     */
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.levelup_activity_locations_list);
        setTitle(AppResources.StringIds.levelup_title_all_locations_list);

        // Only on a first launch: on recreation the fragment manager restores the fragments added
        // here, so adding them again would create a second copy under each tag.
        if (savedInstanceState == null) {
            final LevelUpAllLocationsListFragment fragment =
                    new LevelUpAllLocationsListFragment();
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The list fragment is tagged with the abstract list class name, and setFilterText and
            // CollapsibleActionListener look it up by that same tag, so the tag must not change.
            transaction.add(
                    AppResources.IdResources.levelup_activity_content,
                    fragment,
                    AbstractNearbyLocationsListFragment.class.getName());
            // Added without a container id, so this category fragment takes no place in the
            // layout.
            transaction.add(
                    new CategorySelectionListFragment(),
                    AbstractCategorySelectionFragment.class.getName());

            // The builder is used only to supply the context given to the categories request
            // below.
            final ApiRequestBuilder requestBuilder = new CategoryRequestBuilder(this);
            // Starts the categories fetch with no selection or selection arguments;
            // CategoriesCacheCallback and the loader from CategoriesLoaderFactory handle the
            // response.
            LevelUpWorkerFragment.startRequest(
                    getSupportFragmentManager(),
                    new LevelUpRequest(requestBuilder.context, HttpMethod.GET, "v14", //$NON-NLS-1$
                            "categories", null, null), //$NON-NLS-1$
                    new CategoriesCacheCallback(),
                    CategoriesLoaderFactory.create(this),
                    null, // selection
                    null // selectionArgs
                    );

            // The list and category fragments are committed together in this single transaction.
            transaction.commit();
        } else {
            // On recreation the list fragment already exists, so the saved query can be pushed to
            // it at once; a missing saved value comes back as null and is passed on as is.
            setFilterText(savedInstanceState.getString(FILTER_TEXT_KEY));
        }

        // Called on every creation, so a request still loading when the activity is recreated
        // reports to this instance.
        getSupportLoaderManager().initLoader(requestLoaderId, null, requestLoaderCallbacks);

        // Map and search item visibility depends on whether the map fragment is shown, so the menu
        // is rebuilt each time the back stack changes, as when the map is pushed or popped with
        // Back.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
            @Override
            public final void onBackStackChanged() {
                getDelegate().invalidateOptionsMenu();
            }
        });
    }

    /**
     * @param filterText the new search text.
     */
    private void setFilterText(@Nullable final String filterText) {
        // Stored before the fragment lookup so the text is kept even when no list fragment is
        // found; onSaveInstanceState and onCreateOptionsMenu read it later.
        mFilterText = filterText;

        final LevelUpAllLocationsListFragment fragment =
                (LevelUpAllLocationsListFragment) getSupportFragmentManager().findFragmentByTag(
                        AbstractNearbyLocationsListFragment.class.getName());

        // With no fragment under the list tag the query only stays in mFilterText.
        if (fragment != null) {
            fragment.setSearchQuery(mFilterText);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        final Resources resources = getResources();
        // Recomputed on every resume, so a change in Play services status while the activity was
        // paused is picked up; the map is offered only when the resource flag is true and the
        // availability check returns SUCCESS, any other result hides the map item.
        mMapsAvailable = resources.getBoolean(AppResources.BoolIds.levelup_is_google_maps_enabled)
                && (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
                        == ConnectionResult.SUCCESS);
    }

    @Override
    protected void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores null when nothing has been typed; onCreate then restores null as well.
        outState.putString(FILTER_TEXT_KEY, mFilterText);
    }

    @Override
    public boolean onCreateOptionsMenu(@Nullable final Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(
                AppResources.MenuIds.levelup_all_locations_list_activity, menu);

        // The inflated menu must contain the search item; checkNotNull guards both the menu and
        // the item found in it.
        final MenuItem searchMenuItem =
                ArgumentUtils.checkNotNull(
                        ArgumentUtils.checkNotNull(menu).findItem(
                                AppResources.IdResources.levelup_places_list_search));

        // The menu resource must declare a SavedStateSearchView as the action view, or this cast
        // throws ClassCastException.
        final SavedStateSearchView searchView =
                (SavedStateSearchView) searchMenuItem.getActionView();

        // Expand and collapse of the search view are passed on to the list fragment by the inner
        // listener class.
        searchView.setCollapsibleActionListener(new CollapsibleActionListener());
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public final boolean onQueryTextSubmit(@Nullable final String query) {
                final Context context = AllLocationsListActivity.this;
                // Submitting only records an analytics event carrying the query and hides the
                // keyboard; the list was already filtered as the text changed.
                AnalyticsTracker.trackEvent(
                        context,
                        AppResources.StringIds.levelup_analytics_category_ui_action,
                        ArgumentUtils.checkNotNull(context.getString(
                                AppResources.StringIds.levelup_analytics_action_locations_search_performed)),
                        query);

                KeyboardUtils.hideKeyboard(searchView);
                return true;
            }

            @Override
            public final boolean onQueryTextChange(@Nullable final String newText) {
                // Each change of the text, keystroke by keystroke, updates mFilterText and the
                // list fragment's query.
                setFilterText(newText);

                return true;
            }
        });

        // When the menu is rebuilt with a saved non-empty query, the view is given the query, the
        // item is expanded, and the text is set with submit false so no submit event or analytics
        // call fires.
        if (!TextUtils.isEmpty(mFilterText)) {
            searchView.setCurrentQuery(mFilterText);
            searchMenuItem.expandActionView();
            searchView.setQuery(mFilterText, false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(@Nullable final Menu menu) {
        final boolean retVal = super.onPrepareOptionsMenu(menu);

        // The map item needs maps to be available and the map not already on screen; the search
        // item is hidden whenever the map is shown.
        final MenuItem mapItem = menu.findItem(AppResources.IdResources.levelup_places_list_map);
        mapItem.setVisible(mMapsAvailable && !isMapFragmentShown());

        final MenuItem searchItem =
                menu.findItem(AppResources.IdResources.levelup_places_list_search);
        searchItem.setVisible(!isMapFragmentShown());
        return retVal;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable final MenuItem item) {
        boolean retVal;

        final int itemId = item.getItemId();

        // The map item replaces the list in the content container with the map fragment, reusing a
        // map fragment already found under its tag or making a new one.
        if (AppResources.IdResources.levelup_places_list_map == itemId) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            AbstractLocationsMapFragment mapFragment =
                    (AbstractLocationsMapFragment) fragmentManager
                            .findFragmentByTag(AbstractLocationsMapFragment.class.getName());

            if (mapFragment == null) {
                mapFragment = new LevelUpLocationsMapFragment();
            }

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            // Pushed on the back stack so Back returns to the list, and the back-stack listener
            // then refreshes the menu items.
            transaction.addToBackStack(AbstractLocationsMapFragment.class.getName());

            transaction.replace(
                    AppResources.IdResources.levelup_activity_content,
                    mapFragment, AbstractLocationsMapFragment.class.getName());

            transaction.commit();

            retVal = true;
        } else {
            // Items other than the map are left to the parent class.
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    @NonNull
    @Override
    protected final Request createRequest(@NonNull final Context context) {
        // Each request built here gets the context, an access-token cache retriever and a network
        // info provider for that context.
        return new ContextRequest(
                context, new AccessTokenCacheRetriever(), new NetworkInfoProvider(context));
    }

    @Override
    protected final void onRequestLoaded(@NonNull final AbstractRequest request) {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        // The worker for the previous page, if any, is found under the paging callback class name.
        LevelUpWorkerFragment<LocationList> lastWorkerFragment =
                (LevelUpWorkerFragment<LocationList>)
                        fragmentManager.findFragmentByTag(
                                AbstractAutoNextPagingCallback.class.getName());

        LevelUpWorkerFragment<LocationList> currentWorkerFragment;

        LocationListAutoNextPagingCallback callback;
        // For the first page a new paging callback wrapping a LocationListRefreshCallback is
        // created; later pages reuse the callback of the previous worker, and the cast requires
        // that worker's callback to be this class.
        if (null == lastWorkerFragment) {
            callback = new LocationListAutoNextPagingCallback(
                    new LocationListRefreshCallback());
        } else {
            callback =
                    (LocationListAutoNextPagingCallback)
                            lastWorkerFragment.getCallback();
        }

        // The worker stores results under the location content URI, with no selection or selection
        // arguments.
        currentWorkerFragment = LevelUpWorkerFragment.newInstance(
                request, callback, LocationContract.getContentUri(this),
                null, null // selection & selection args
                );

        // The new worker is added under the tag used for the lookup above; commitAllowingStateLoss
        // lets the add go through even if the loader reports after the state was saved, where
        // commit would throw IllegalStateException.
        fragmentManager.beginTransaction()
                .add(currentWorkerFragment, AbstractAutoNextPagingCallback.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * @return true if the map fragment exists and is in use.
     */
    private boolean isMapFragmentShown() {
        final Fragment fragment =
                getSupportFragmentManager().findFragmentByTag(
                        AbstractLocationsMapFragment.class.getName());

        // A map fragment that exists but is not visible counts as not shown, so the list menu
        // items come back.
        return (fragment != null) && fragment.isVisible();
    }

    /**
     * Forwards expand and collapse events of the search action view to the list fragment.
     */
    protected final class CollapsibleActionListener implements
            android.support.v7.view.CollapsibleActionView {

        @Override
        public final void onActionViewExpanded() {
            final LevelUpAllLocationsListFragment fragment =
                    (LevelUpAllLocationsListFragment) getSupportFragmentManager().findFragmentByTag(
                            AbstractNearbyLocationsListFragment.class.getName());

            // Events are dropped when no list fragment is found under the list tag.
            if (null != fragment) {
                fragment.mActionViewCallback.onActionViewExpanded();
            }
        }

        @Override
        public final void onActionViewCollapsed() {
            final LevelUpAllLocationsListFragment fragment =
                    (LevelUpAllLocationsListFragment) getSupportFragmentManager().findFragmentByTag(
                            AbstractNearbyLocationsListFragment.class.getName());

            if (null != fragment) {
                fragment.mActionViewCallback.onActionViewCollapsed();
            }
        }
    }

    /**
     * Auto-next paging callback which runs {@code AllLocationsListActivity} specific code.
     */
    private static final class LocationListAutoNextPagingCallback
            extends
                AbstractAutoNextPagingCallback<LocationList> {

        /**
         * Creator.
         */
        public static final android.os.Parcelable.Creator<AllLocationsListActivity.LocationListAutoNextPagingCallback> CREATOR = createCreator(LocationListAutoNextPagingCallback.class);

        /**
         * @param refreshCallback wrapped callback.
         * @see AbstractAutoNextPagingCallback#AbstractAutoNextPagingCallback(
         *LevelUpWorkerCallback)
         */
        public LocationListAutoNextPagingCallback(
                @NonNull final LevelUpWorkerCallback<LocationList> refreshCallback) {
            // Wraps the given refresh callback in the parent's paging logic.
            super(refreshCallback);
        }

        /**
         * Creator method.
         *
         * @param input input parcel.
         */
        public LocationListAutoNextPagingCallback(@NonNull final Parcel input) {
            // Used by CREATOR to rebuild the callback from a Parcel, for example when its worker
            // fragment is restored.
            super(input);
        }

        @NonNull
        @Override
        protected final Request createRequest(@NonNull final Context context) {
            // Built on the application context of the given context, unlike the activity's own
            // createRequest, which uses the context it is given.
            return new ContextRequest(
                    ArgumentUtils.checkNotNull(context.getApplicationContext()),
                    new AccessTokenCacheRetriever(), new NetworkInfoProvider(context));
        }

        /**
         * The activity must be a LocationRequestActivity or the cast throws; the request goes back
         * through onRequestLoaded, which starts a new worker for it.
         */
        @Override
        protected final void runRequest(@NonNull final FragmentActivity activity,
                @NonNull final AbstractRequest request) {
            ((LocationRequestActivity) activity).onRequestLoaded(request);
        }
    }
}
