/*
 * Displays the user's loyalty progress for the displayed merchant in a LoyaltyBinder view. onStart
 * loads the app constants, and when the merchant id is reported, a LoyaltyLoader is restarted for
 * it. Each non-null result is wrapped in a LoyaltyProgress, together with the previously shown
 * Loyalty, before being bound. Content stays hidden until the first such result.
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
 * Shows the user's current progress towards their next reward.
 */
@Deprecated
public final class LoyaltyProgressFragment extends AbstractContentFragment {

    /**
     * Id for the constants loader; the loyalty loader itself uses the package-visible id below.
     */
    private static final int loyaltyLoaderId = IdGenerator.generateId();

    /* package */static final int loyaltyRestartLoaderId = IdGenerator.generateId();

    private LoyaltyBinder progressView;

    /**
     * Last Loyalty bound to the view, null until the first load. It is passed to LoyaltyProgress
     * as the previous value.
     */
    private Loyalty loyalty;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.levelup_fragment_loyalty_progress,
                container,
                false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hidden here and shown only after a non-null Loyalty arrives.
        setContentShown(false);

        // The cast requires that this layout view implements LoyaltyBinder. If the view is
        // missing, the field is left null, and the bind step checks for that.
        progressView = (LoyaltyBinder) view.findViewById(
                AppResources.IdResources.levelup_loyalty_progress_view);
    }

    @Override
    public final void onStart() {
        super.onStart();
        getLoaderManager().initLoader(loyaltyLoaderId, null, new AppConstantsLoaderCallbacks(getActivity()) {

            @Override
            protected final void onDisplayMerchantId(final int merchantId) {
                // restartLoader drops any previous loyalty loader, so each reported merchant id
                // loads fresh data. The merchant id is passed on as loyaltyId.
                LoyaltyProgressFragment.this.getLoaderManager().restartLoader(loyaltyRestartLoaderId, null,
                        new LoyaltyCallbacks(merchantId));
            }

        });
    }

    /**
     * Loader callbacks for {@link LoyaltyLoader}.
     */
    /* package */final class LoyaltyCallbacks implements LoaderManager.LoaderCallbacks {

        private final int loyaltyId;

        /* package */LoyaltyCallbacks(final int loyaltyId) {
            this.loyaltyId = loyaltyId;
        }

        @Override
        public final Loader<Loyalty> onCreateLoader(final int id, final Bundle args) {
            return new LoyaltyLoader(LoyaltyProgressFragment.this.getActivity(), loyaltyId);
        }

        @Override
        public final void onLoadFinished(final Loader loader, final Object result) {
            final Loyalty loyalty = (Loyalty) result;
            // Values for debug logging.

            if (null != loyalty) {
                // Built before the field is updated, so it receives the new Loyalty together with
                // the one from the previous load, which is null the first time.
                final LoyaltyProgress loyaltyProgress = new LoyaltyProgress(
                        LoyaltyProgressFragment.this.getActivity(), loyalty,
                        LoyaltyProgressFragment.this.loyalty);

                if (null != progressView) {
                    progressView.bindLoyalty(loyaltyProgress);
                }

                // Stored after binding so the next load compares against this one. A null result
                // changes nothing.
                LoyaltyProgressFragment.this.loyalty = loyalty;

                LoyaltyProgressFragment.this.setContentShown(true);
            }

        }

        @Override
        public final void onLoaderReset(final Loader loader) {
            // Nothing to do here
        }
    }
}
