/*
 * Shows a loyalty progress view after a two-stage load. onStart starts an app-constants loader,
 * and when that loader reports a merchant id, the fragment restarts a second loader whose
 * callbacks carry that id. The loyalty result is bound into the binder looked up in onViewCreated.
 * The content area, hidden when the view is created, is revealed only once a non-null result
 * arrives.
 */
package com.meldelia.levelup.ui.fragment.rewards;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.rewards.LoyaltyProgress;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.loader.LoyaltyLoader;
import com.meldelia.levelup.ui.loader.AppConstantsLoaderCallbacks;
import com.meldelia.levelup.ui.util.IdGenerator;

/**
 * Display rewards progress. Don't use this.
 */
@Deprecated
public final class RewardsProgressFragment extends AbstractContentFragment {

    /**
     * The loaderId of the app constants loader that runs before the loyalty loader.
     */
    private static final int progressLoaderId = IdGenerator.generateId();
    /**
     * Loader for loyalty reloading.
     */
    static final int refreshLoaderId = IdGenerator.generateId();
    /**
     * Loaders callbacks used for loyalty progress loading.
     */
    final class LoyaltyLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        /**
         * Holds the value given to the constructor, which onStart supplies as the merchant id; it
         * is forwarded to LoyaltyLoader in place of the id argument of onCreateLoader.
         */
        private final int loaderId;
        LoyaltyLoaderCallbacks(final int loaderId) {
            this.loaderId = loaderId;
        }
        @Override
        public final Loader<Loyalty> onCreateLoader(
                final int id, final Bundle l) {
            // Both the loader id and the bundle passed in are ignored; only the stored loaderId
            // reaches the loader.
            return new LoyaltyLoader(getActivity(), loaderId);
        }

        @Override
        public final void onLoadFinished(
                final Loader loader, final Object origData) {
            final Loyalty data = (Loyalty) origData;
            // A null result leaves the content hidden, so the screen keeps its loading state.
            if (data != null) {
                // If the layout has no binder view, the content is still revealed, just without
                // bound data.
                if (null != progressView) {
                    progressView.bindLoyalty(new LoyaltyProgress(getActivity(), data));
                }
                setContentShown(true);
            }
        }

        @Override
        public final void onLoaderReset(final Loader loader) {
        }
    }
    /**
     * View binder used to display the progress loyalty state.
     */
    private LoyaltyBinder progressView;

    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.levelup_fragment_rewards_progress, container,
                false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hide contents until are loaded in from the loader.
        setContentShown(false);
        // The cast requires the view with this id to implement LoyaltyBinder.
        progressView = (LoyaltyBinder) view
                .findViewById(AppResources.IdResources.levelup_rewards_progress_view);
    }
    @Override
    public final void onStart() {
        super.onStart();
        // initLoader keeps an existing constants loader across restarts of the fragment.
        getLoaderManager().initLoader(progressLoaderId, null,
                new AppConstantsLoaderCallbacks(getActivity()) {
                    @Override
                    protected final void onDisplayMerchantId(final int merchantId) {
                        // restartLoader discards any earlier loyalty loader, so each reported
                        // merchant id triggers a fresh load.
                        RewardsProgressFragment.this.getLoaderManager().restartLoader(
                                refreshLoaderId,
                                null,
                                new LoyaltyLoaderCallbacks(merchantId));
                    }
                });
    }
}
