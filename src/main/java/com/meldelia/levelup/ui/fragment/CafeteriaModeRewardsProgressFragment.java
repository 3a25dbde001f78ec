package com.meldelia.levelup.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.rewards.LoyaltyProgress;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.rewards.LoyaltyBinder;
import com.meldelia.levelup.ui.loader.LoyaltyLoader;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * A fragment to display loyalty progress. If no merchant is selected, then it
 * will show the "no orders" layout.
 */
public class CafeteriaModeRewardsProgressFragment extends
        AbstractContentFragment {

    /**
     * Key for {@link #loyalty}.
     */
    private static final String loyaltyKey = ExtraKeys.getExtraKey(
            CafeteriaModeRewardsProgressFragment.class, "mLoyalty");

    /**
     * The loader ID for the {@link #progressView} rewards.
     */
    private static final int loaderId = IdGenerator.generateId();

    /**
     * The view that displays the loyalty progress.
     */
    private LoyaltyBinder progressView;

    /**
     * The current loyalty.
     */
    private Loyalty loyalty;

    /**
     * The merchant ID.
     */
    private Long merchantId;

    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.levelup_fragment_cafeteria_mode_rewards, container,
                false);
    }

    @Override
    public final void onViewCreated(final View view,
            final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.progressView =
                (LoyaltyBinder) view
                        .findViewById(R.id.levelup_loyalty_progress_view);

        // Set the text of the no order layout, interpolating the app name.
        final String noOrderText =
                getString(R.string.levelup_cafeteria_mode_rewards_no_order_text_format,
                        getString(R.string.app_name));

        final TextView noOrderTextView =
                (TextView) ViewFinder.findViewById(view, R.id.levelup_rewards_no_order_text);
        noOrderTextView.setText(noOrderText);

        final Button noOrderButton =
                (Button) ViewFinder.findViewById(view, R.id.levelup_rewards_no_order_button);
        noOrderButton.setText(getString(
            R.string.levelup_cafeteria_mode_no_order_button_text, getString(R.string.app_name)));
        noOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().finish();
            }
        });

        // On a fresh start content stays hidden until setMerchantId runs; on restore, the saved
        // loyalty decides which view to show.
        if (null == savedInstanceState) {
            setContentShown(false);
        } else {
            final Loyalty savedLoyalty =
                    savedInstanceState.<Loyalty> getParcelable(loyaltyKey);
            // The user has ordered and we should show their loyalty.
            if (null != savedLoyalty) {
                showLoyalty(savedLoyalty);
            } else {
                showNoOrders();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the loyalty is saved, not merchantId, so after a restore the loyalty loader is not
        // started until setMerchantId is called again.
        outState.putParcelable(loyaltyKey, this.loyalty);
    }

    /**
     * Show the view telling the user they have no orders (and a button to order
     * some).
     */
    private void showNoOrders() {
        setContentShown(true);
        ViewFinder.findViewById(getView(),
                R.id.levelup_cafeteria_mode_rewards_no_orders).setVisibility(
                View.VISIBLE);
        ViewFinder.findViewById(getView(), R.id.levelup_cafeteria_mode_rewards_view)
                .setVisibility(View.GONE);
    }

    /**
     * Select a specific merchant to show the rewards of.
     * 
     * @param newMerchantId the merchant to show rewards for, or null to show
     *            the no orders view.
     */
    public final void setMerchantId(final Long newMerchantId) {
        if (newMerchantId == null) {
            // No merchant ID selected yet, show the no orders view.
            showNoOrders();
        } else {
            // merchantId has to be set before the loader call, because onCreateLoader reads it to
            // build the LoyaltyLoader.
            final boolean merchantChanged =
                    null != this.merchantId && !this.merchantId.equals(newMerchantId);
            this.merchantId = newMerchantId;

            if (merchantChanged) {
                getLoaderManager().restartLoader(loaderId, null,
                        new LoyaltyLoaderCallbacks());
            } else {
                getLoaderManager().initLoader(loaderId, null,
                        new LoyaltyLoaderCallbacks());
            }
        }
    }

    /**
     * Show the user's current loyalty.
     * 
     * @param newLoyalty the loyalty object to show rewards for
     */
    private void showLoyalty(final Loyalty newLoyalty) {
        setContentShown(true);
        ViewFinder.findViewById(getView(),
                R.id.levelup_cafeteria_mode_rewards_no_orders).setVisibility(
                View.GONE);
        ViewFinder.findViewById(getView(), R.id.levelup_cafeteria_mode_rewards_view)
                .setVisibility(View.VISIBLE);

        // Get the LoyaltyProgress and bind it to the LoyaltyView.
        final LoyaltyProgress progress =
                new LoyaltyProgress(getActivity(), newLoyalty, this.loyalty);

        // The progress view may be missing from the layout; the loyalty is still recorded either
        // way.
        if (this.progressView != null) {
            this.progressView.bindLoyalty(progress);
        }

        this.loyalty = newLoyalty;
    }

    /**
     * A {@link LoaderManager.LoaderCallbacks} implementation to fetch the
     * user's current loyalty for a specific merchant ID.
     */
    private final class LoyaltyLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Loyalty> {

        /**
         * Constructs a new instance.
         */
        private LoyaltyLoaderCallbacks() {
        }

        @Override
        public final void onLoadFinished(final Loader<Loyalty> loader,
                final Loyalty result) {
            // A null result leaves the content as it was, which is hidden on a fresh start.
            if (null != result) {
                showLoyalty(result);
            }
        }

        @Override
        public final Loader<Loyalty> onCreateLoader(final int id,
                final Bundle args) {
            final Loader<Loyalty> loader =
                    new LoyaltyLoader(CafeteriaModeRewardsProgressFragment.this
                            .getActivity(),
                            CafeteriaModeRewardsProgressFragment.this.merchantId);

            return loader;
        }

        @Override
        public final void onLoaderReset(final Loader<Loyalty> loader) {
        }
    }
}
