/*
 * Shows progress toward a visit-based reward once a campaign, the user's state for that campaign
 * and a loyalty record have all loaded. Three loaders fill these in: the campaign and user-state
 * loaders start directly, while the loyalty loader starts only after the app-constants callback
 * reports a display merchant id. Each load result that is not null is stored in a field and then
 * calls refreshViews. refreshViews binds the data and reveals the content only when all three
 * values and the progress view exist. Until then the content stays hidden.
 */
package com.meldelia.levelup.ui.fragment.rewards;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelia.levelup.core.model.CampaignV15;
import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.core.model.UserState;
import com.meldelia.levelup.rewards.CampaignProgress;
import com.meldelia.levelup.rewards.LoyaltyProgress;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.loader.CampaignLoader;
import com.meldelia.levelup.ui.loader.LoyaltyLoader;
import com.meldelia.levelup.ui.loader.UserStateLoader;
import com.meldelia.levelup.ui.loader.AppConstantsLoaderCallbacks;
import com.meldelia.levelup.ui.util.IdGenerator;

/**
 * Shows progress toward a {@link com.meldelia.levelup.core.model.Loyalty}-based, visit-based reward.
 */
@Deprecated
public final class VisitBasedLoyaltyProgressFragment extends AbstractContentFragment {
    /**
     * Loader ids come from IdGenerator when the class loads, so they do not clash with loaders in
     * other fragments that share the same LoaderManager.
     */
    private static final int LOYALTY_ID_LOADER = IdGenerator.generateId();

    private static final int CAMPAIGN_LOADER = IdGenerator.generateId();

    private static final int LOYALTY_LOADER = IdGenerator.generateId();

    private static final int USER_STATE_LOADER = IdGenerator.generateId();

    /**
     * Set in onViewCreated. It stays null until then, and refreshViews waits for it.
     */
    private VisitBasedProgressView progressView;

    private UserState userState;

    private CampaignV15 campaign;

    private Loyalty loyalty;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.levelup_fragment_visit_based_loyalty_progress, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Content stays hidden until refreshViews has all the data it needs.
        setContentShown(false);
        progressView = (VisitBasedProgressView) view.findViewById(AppResources.IdResources.levelup_visit_based_loyalty_progress_view);
        // The data fields can already be filled when the view is recreated, so this binds them at
        // once instead of waiting for another load.
        refreshViews();
    }

    @Override
    public void onStart() {
        super.onStart();

        final LoaderManager loaderManager = getLoaderManager();

        // initLoader reuses an existing loader across restarts. The loyalty loader is started only
        // from inside this callback because it needs the merchant id.
        loaderManager.initLoader(LOYALTY_ID_LOADER, null, new AppConstantsLoaderCallbacks(getActivity()) {
            @Override
            protected void onDisplayMerchantId(final int merchantId) {
                // restartLoader, unlike initLoader, discards any earlier loyalty loader, so a
                // newly reported id always triggers a fresh load.
                loaderManager.restartLoader(LOYALTY_LOADER, null, new LoyaltyCallbacks(merchantId));
            }
        });

        loaderManager.initLoader(CAMPAIGN_LOADER, null, new CampaignCallbacks());
        loaderManager.initLoader(USER_STATE_LOADER, null, new UserStateCallbacks());
    }

    private void refreshViews() {
        // All four must be present. Loads finish in any order, and each one calls this method, so
        // only the last arrival binds and shows the content.
        if (null == userState || null == campaign || null == progressView || null == loyalty) {
            return;
        }

        progressView.bindProgress(new CampaignProgress(userState, campaign));
        progressView.bindLoyalty(new LoyaltyProgress(getActivity(), loyalty));

        setContentShown(true);
    }

    /**
     * Campaign callbacks.
     */
    private final class CampaignCallbacks implements LoaderManager.LoaderCallbacks<CampaignV15> {
        @Override
        public Loader<CampaignV15> onCreateLoader(final int id, final Bundle args) {
            return new CampaignLoader(getActivity(), getActivity().getResources()
                    .getInteger(AppResources.IntegerIds.levelup_visit_based_loyalty_campaign_id));
        }

        @Override
        public void onLoadFinished(final Loader<CampaignV15> loader, final CampaignV15 data) {
            // A null result is ignored, which keeps any earlier campaign and leaves the content
            // hidden if none ever loaded.
            if (null != data) {
                campaign = data;
                refreshViews();
            }
        }

        @Override
        public void onLoaderReset(final Loader<CampaignV15> loader) {
            // Nothing to do.
        }
    }

    /**
     * Loyalty callbacks.
     */
    private final class LoyaltyCallbacks implements LoaderManager.LoaderCallbacks<Loyalty> {
        /**
         * Filled from the display merchant id reported by the app-constants loader.
         */
        private final int loyaltyId;

        LoyaltyCallbacks(final int displayMerchantId) {
            this.loyaltyId = displayMerchantId;
        }

        @Override
        public Loader<Loyalty> onCreateLoader(final int id, final Bundle args) {
            return new LoyaltyLoader(getActivity(), loyaltyId);
        }

        @Override
        public void onLoadFinished(final Loader<Loyalty> loader, final Loyalty data) {
            if (null != data) {
                loyalty = data;
                refreshViews();
            }
        }

        @Override
        public void onLoaderReset(final Loader<Loyalty> loader) {
            // Nothing to do.
        }
    }

    /**
     * User state callbacks.
     */
    private final class UserStateCallbacks implements LoaderManager.LoaderCallbacks<UserState> {
        @Override
        public Loader<UserState> onCreateLoader(final int id, final Bundle args) {
            // Requests the user state for the same configured campaign id that CampaignCallbacks
            // loads.
            return new UserStateLoader(getActivity(), getActivity().getResources()
                    .getInteger(AppResources.IntegerIds.levelup_visit_based_loyalty_campaign_id));
        }

        @Override
        public void onLoadFinished(final Loader<UserState> loader, final UserState data) {
            if (null != data) {
                userState = data;
                refreshViews();
            }
        }

        @Override
        public void onLoaderReset(final Loader<UserState> loader) {
            // Nothing to do.
        }
    }
}
