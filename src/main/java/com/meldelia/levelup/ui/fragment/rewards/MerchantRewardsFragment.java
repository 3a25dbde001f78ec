/*
 * Lists the displayed merchant's rewards, shows how many are not paused, and lets the user pause
 * or resume one. onStart loads the app constants and, separately, the reward list from
 * RewardListLoader, which fills the adapter and the count text. When the merchant id arrives, it
 * is stored and a rewards refresh request is sent through LevelUpWorkerFragment. If GPS was on
 * when the view was created, the location is fetched first. A pause change restarts the list
 * loader and sends a PUT whose response is parsed and written to the provider; the stored
 * merchantId gates both network paths.
 */
package com.meldelia.levelup.ui.fragment.rewards;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.meldelia.levelup.core.model.Reward;
import com.meldelia.levelup.core.model.RewardList;
import com.meldelia.levelup.core.model.factory.json.RewardJsonFactory;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.builder.AccessTokenRequestBuilder;
import com.meldelia.levelup.core.net.request.builder.ApiRequestBuilder;
import com.meldelia.levelup.core.storage.provider.ProviderHelper;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.adapter.RewardsAdapter;
import com.meldelia.levelup.ui.callback.AbstractSubmitRequestCallback;
import com.meldelia.levelup.ui.callback.RewardRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.loader.RewardListLoader;
import com.meldelia.levelup.ui.loader.AppConstantsLoaderCallbacks;
import com.meldelia.levelup.ui.loader.LocationLoaderCallbacks;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the {@link Reward}s for the displayed merchant, optionally for the current location.
 */
public final class MerchantRewardsFragment extends AbstractContentFragment implements
        RewardsAdapter.Listener {

    /**
     * Loader ids are generated once per class load so the three loaders stay separate in this
     * fragment's LoaderManager.
     */
    private static final int merchantIdLoaderId = IdGenerator.generateId();

    private static final int locationLoaderId = IdGenerator.generateId();

    private static final int rewardListLoaderId = IdGenerator.generateId();

    /** {@link RewardsAdapter} used to display {@link #rewards}. */
    private RewardsAdapter rewardsAdapter;

    /**
     * ID of the merchant whose rewards are loaded. Set once the merchant ID
     * is known.
     */
    private Long merchantId;

    /** Current list of available {@link #rewards}. */
    private RewardList rewards;

    /**
     * Whether GPS is currently enabled on this device. (If false, we can't get
     * location, and can't load rewards specific to that location.)
     */
    private boolean gpsEnabled;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.levelup_fragment_merchant_rewards,
                container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListView rewardsListView = ViewFinder.findViewById(view, android.R.id.list);

        // The list shows this empty view whenever the adapter has no rewards.
        rewardsListView.setEmptyView(ViewFinder.findViewById(view, android.R.id.empty));

        final ImageView availableLockersImageView = ViewFinder.findViewById(view,
                AppResources.IdResources.levleup_merchant_rewards_empty_list_image);
        availableLockersImageView.setColorFilter(
                ContextCompat.getColor(getActivity(),
                        AppResources.ColorIds.levelup_merchant_reward_image_color_filter));
        // The fragment itself is the adapter's listener and receives onRewardPauseChanged.
        rewardsAdapter = new RewardsAdapter(getActivity(), this);
        rewardsListView.setAdapter(rewardsAdapter);

        final LocationManager locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        // Read once here. If the location service is unavailable or GPS is off, rewards load
        // without coordinates, and a change made after the view is created is not picked up.
        gpsEnabled = locationManager != null && locationManager.isProviderEnabled(
                LocationManager.GPS_PROVIDER);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The constants callback drives the network refresh, while the reward list loader below
        // shows data independently of it.
        getLoaderManager().initLoader(merchantIdLoaderId, null, new AppConstantsLoaderCallbacks(getActivity()) {

            @Override
            protected final void onDisplayMerchantId(final int merchantId) {
                // Stored as a Long so that null means not known yet. loadRewardsForLocation and
                // onRewardPauseChanged do nothing until this is set.
                MerchantRewardsFragment.this.merchantId = (long) merchantId;

                // The activity check guards against a detached fragment. Without GPS, the request
                // goes out at once without lat and lng.
                if (null != MerchantRewardsFragment.this.getActivity() && gpsEnabled) {
                    /*
                     * Now that we have the merchantId, load the current
                     * location.
                     */
                    MerchantRewardsFragment.this.getLoaderManager().initLoader(locationLoaderId, null,
                            new LocationCallback());
                } else {
                    /* Load rewards without geographic information. */
                    loadRewardsForLocation(null);
                }
            }

        });
        // Started alongside the constants loader, so rewards can appear before the merchant id is
        // known.
        getLoaderManager().initLoader(rewardListLoaderId, null, new RewardListCallbacks());
    }

    /**
     * Helper for {@link LevelUpWorkerFragment#startRequest}. Given an optional
     * location value ({@code null} if one is not available,
     * {@link Location} if it is available), start loading the rewards for the
     * given location.
     *
     * @param location {@link Location} to be used to load rewards, or null if
     * it's not available.
     */
    private void loadRewardsForLocation(final Location location) {
        // Without a merchant id the request has no path, so the call is ignored.
        if (null != merchantId) {
            final ApiRequestBuilder builder = new AccessTokenRequestBuilder(getActivity(),
                    new AccessTokenCacheRetriever());

            final Map<String, String> params = new HashMap<>();

            // Coordinates are added only when a location is given; a null location sends no query
            // parameters.
            if (null != location) {
                params.put("lat", Double.toString(location.getLatitude()));
                params.put("lng", Double.toString(location.getLongitude()));
            }

            // Sends a GET to version v15 of the API. For example, merchant 42 gives the path
            // merchants/42/rewards.
            final LevelUpRequest request = new LevelUpRequest(
                    builder.context,
                    HttpMethod.GET,
                    "v15",
                    ArgumentUtils.format("merchants/%d/rewards", merchantId),
                    params,
                    null,
                    builder.accessTokenRetriever);

            final RewardRefreshCallback callback = new RewardRefreshCallback(request,
                    RewardRefreshCallback.class.getName());

            // The request runs through a worker fragment in the activity's support fragment
            // manager, so getActivity must be non-null here.
            LevelUpWorkerFragment.startRequest(getActivity().getSupportFragmentManager(), request, callback);
        }
    }

    /**
     * Does nothing until merchantId is set.
     */
    @Override
    public final void onRewardPauseChanged(final String rewardId, final boolean isPaused) {
        // Pause changes made before the merchant id is known are dropped, and no request is sent.
        if (null == merchantId) {
            return;
        }

        /* Restart the RewardListLoader. */
        getLoaderManager().restartLoader(rewardListLoaderId, null, new RewardListCallbacks());

        final ApiRequestBuilder requestBuilder = new AccessTokenRequestBuilder(getActivity(),
                new AccessTokenCacheRetriever());

        // For merchant 42 and reward abc, the path is merchants/42/rewards/abc.
        final String rewardUriFragment = ArgumentUtils.format("merchants/%d/rewards/%s",
                merchantId.longValue(),
                rewardId);

        final JsonObject requestBody = new JsonObject();
        final JsonObject rewardBody = new JsonObject();

        // The body becomes {"reward":{"paused":true}} when pausing and the same with false when
        // resuming.
        rewardBody.add("paused", new JsonPrimitive(Boolean.valueOf(isPaused)));

        requestBody.add("reward", rewardBody);

        final JsonElementRequestBody body = new JsonElementRequestBody(requestBody);

        // A PUT with a JSON body and no query parameters.
        final LevelUpRequest request = new LevelUpRequest(
                requestBuilder.context,
                HttpMethod.PUT,
                "v15",
                rewardUriFragment,
                null,
                body,
                requestBuilder.accessTokenRetriever);

        final PausableRewardRequestCallback mCallback = new PausableRewardRequestCallback();

        LevelUpWorkerFragment.startRequest(getActivity().getSupportFragmentManager(), request, mCallback);
    }

    /**
     * Loader callbacks for {@link RewardListLoader}.
     */
    private final class RewardListCallbacks implements LoaderManager.LoaderCallbacks {

        /**
         * Default constructor.
         */
        /* package */RewardListCallbacks() {
            /* Explicitly-defined constructor for use by outer class. */
        }

        @Override
        public Loader<RewardList> onCreateLoader(final int id, final Bundle args) {
            return new RewardListLoader(MerchantRewardsFragment.this.getActivity());
        }

        @Override
        public void onLoadFinished(final Loader loader, final Object result) {
            final RewardList data = (RewardList) result;
            // A null list is ignored, which leaves the content hidden on a first load.
            if (null != data) {
                rewards = data;

                /*
                 * Calculate how many rewards are available (not paused) to
                 * display to the user.
                 */
                int numAvailableRewards = 0;
                // Counts only unpaused rewards. For example, a list of 3 with 1 paused gives 2.
                for (final Reward reward : data) {
                    if (!reward.isPaused()) {
                        ++numAvailableRewards;
                    }
                }

                // Set the text for the number of available rewards
                final Resources resources = MerchantRewardsFragment.this.getResources();
                // The count is used both to choose the plural form and as its format argument.
                final String availableRewards = resources.getQuantityString(
                        AppResources.PluralsIds.levelup_merchant_rewards_available_rewards,
                        numAvailableRewards,
                        numAvailableRewards);

                // Looked up on each load, so getView must be non-null when this runs.
                final TextView availableRewardsText = ViewFinder.findViewById(getView(),
                        AppResources.IdResources.levelup_merchant_rewards_available_rewards);

                availableRewardsText.setText(availableRewards);

                // The adapter receives the full list, paused rewards included; only the count text
                // excludes them.
                rewardsAdapter.setRewards(rewards);

                MerchantRewardsFragment.this.setContentShown(true);
            }
        }

        @Override
        public void onLoaderReset(final Loader loader) {
            /* Intentionally left blank */
        }
    }

    /**
     * Loader callbacks for the current location.
     */
    private final class LocationCallback extends LocationLoaderCallbacks {

        @Override
        protected Context getContext() {
            return MerchantRewardsFragment.this.getActivity();
        }

        @Override
        protected void onLocationAvailable(final Location location) {
            loadRewardsForLocation(location);
        }

        @Override
        protected void onNoLocation() {
            // Both location outcomes load rewards, so a failed lookup still refreshes them without
            // coordinates.
            loadRewardsForLocation(null);
        }
    }

    /**
     * Callback for the request that pauses or resumes a reward.
     */
    private static class PausableRewardRequestCallback extends AbstractSubmitRequestCallback {
        /**
         * {@link Parcelable.Creator} that instantiates
         * {@link PausableRewardRequestCallback} objects.
         */
        // @formatter:off
        public static final Parcelable.Creator<PausableRewardRequestCallback> CREATOR
                = createCreator(PausableRewardRequestCallback.class);
        // @formatter:on

        @Override
        protected final Parcelable parseResponse(final Context context,
                final LevelUpResponse response)
                throws LevelUpWorkerFragment.ResponseException {
            // A response without a body is reported as a ResponseException instead of being
            // parsed.
            final String responseContent = response.body;
            if (responseContent == null) {
                throw new LevelUpWorkerFragment.ResponseException(response, null);
            }

            final Reward reward = new RewardJsonFactory().from(responseContent);

            // Writes the parsed reward's values to the account content URI through insertOrUpdate,
            // passing the source_campaign_id column name along with them.
            ProviderSelectionBuilder.insertOrUpdate(context, ProviderHelper.getAccountUri(context),
                    ProviderHelper.toValues(reward), "source_campaign_id");

            // The parsed Reward is returned as the callback's Parcelable result.
            return reward;

        }

        /**
         * Creates a new callback.
         */
        public PausableRewardRequestCallback() {
            super();
        }

        /**
         * Reconstructs a callback from a parcel.
         *
         * @param p - parcel from which to reconstruct.
         */
        public PausableRewardRequestCallback(final Parcel p) {
            // Rebuilds a callback from a Parcel, the counterpart of CREATOR in the Parcelable
            // contract.
            super(p);
        }
    }

}
