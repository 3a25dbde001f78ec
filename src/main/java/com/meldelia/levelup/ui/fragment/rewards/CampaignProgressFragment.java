/*
 * Loads the configured loyalty and status campaigns for the displayed merchant and passes each
 * result to an overridable hook that subclasses use to fill their views. Control starts in
 * onStart, which asks for the app constants. Once the constants arrive, the loyalty campaign id
 * from the custom attributes drives the loyalty loaders, and the campaign id resource array drives
 * the status loaders. The merchant id reported through the same callbacks restarts a separate
 * loader for potential credit. Every hook runs only with a non-null result, and all loaders share
 * this fragment's LoaderManager, told apart by the static ids below.
 */
package com.meldelia.levelup.ui.fragment.rewards;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.meldelia.levelup.core.model.AppConstants;
import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.campaign.ItemBasedLoyaltyV1;
import com.meldelia.levelup.core.model.campaign.RawSpendBasedLoyaltyV1;
import com.meldelia.levelup.core.model.campaign.RawSpendBasedStatusV1;
import com.meldelia.levelup.core.model.campaign.RawVisitBasedLoyaltyV1;
import com.meldelia.levelup.core.model.campaign.RawVisitBasedStatusV1;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.loader.LoyaltyLoader;
import com.meldelia.levelup.ui.loader.ModelLoader;
import com.meldelia.levelup.ui.loader.AppConstantsLoaderCallbacks;
import com.meldelia.levelup.ui.util.IdGenerator;

import java.util.Map;

/**
 * Provides callbacks for populating campaign-specific views.
 */
public abstract class CampaignProgressFragment extends AbstractContentFragment {

    /**
     * Each loader kind gets its own id, generated once when the class loads, so the LoaderManager
     * keeps one loader per kind. If two kinds shared an id, initLoader would hand back the other
     * kind's loader and the casts in onLoadFinished would fail.
     */
    private static final int campaignListLoaderId = IdGenerator.generateId();

    private static final int itemBasedLoaderId = IdGenerator.generateId();

    private static final int potentialCreditLoaderId = IdGenerator.generateId();

    private static final int rawSpendBasedLoaderId = IdGenerator.generateId();

    private static final int rawSpendBasedStatusLoaderId = IdGenerator.generateId();

    private static final int rawVisitBasedLoaderId = IdGenerator.generateId();

    private static final int rawVisitBasedStatusLoaderId = IdGenerator.generateId();

    /**
     * Final, so subclasses cannot replace the loading sequence and only override the on...Loaded
     * hooks. On a later onStart, initLoader reuses the existing constants loader instead of
     * creating a new one.
     */
    @Override
    public final void onStart() {
        super.onStart();

        // Two overrides of AppConstantsLoaderCallbacks are used. onConstantsLoaded starts the
        // campaign loaders, and onDisplayMerchantId starts the potential credit load.
        getLoaderManager().initLoader(campaignListLoaderId, null, new AppConstantsLoaderCallbacks(getActivity()) {

            @Override
            protected final void onConstantsLoaded(final AppConstants appConstants) {
                // Names of the campaign representations to show, read from resources. The switches
                // below match them against fixed strings, and any other name is skipped.
                final String[] representations = CampaignProgressFragment.this.getResources()
                        .getStringArray(
                                AppResources.ArrayIds.levelup_rewards_campaign_representations);

                // Campaign ids parallel to the names. The entry at index i is the campaign id for
                // representations[i], and only the status loaders use it.
                final int[] representationIds = CampaignProgressFragment.this.getResources()
                        .getIntArray(AppResources.ArrayIds.levelup_rewards_campaign_ids);

                // Custom attribute holding the loyalty campaign id. When the map or the attribute
                // is null, no loyalty loader starts, but the status loaders below still do.
                final String k = "loyalty_campaign_id";
                final Map<String, String> customAttributes = appConstants.getCustomAttributes();

                if (null != customAttributes && null != customAttributes.get(k)) {
                    // The attribute must be a decimal integer string. For example, "17" gives 17,
                    // while a non-numeric value makes Integer.valueOf throw NumberFormatException
                    // out of this callback. The value is captured by all three loyalty loaders.
                    final int loyaltyId = Integer.valueOf(customAttributes.get(k));

                    // Every name in the array is checked, but each case uses a fixed loader id. A
                    // name listed twice therefore still yields one loader, and all loyalty kinds
                    // are loaded for the same loyaltyId.
                    for (final String representation : representations) {
                        final String key = representation;

                        switch (key) {
                            case "item_based_loyalty_v1":
                                // initLoader calls onCreateLoader only when no loader with this id
                                // exists yet; otherwise the existing loader is kept.
                                CampaignProgressFragment.this.getLoaderManager().initLoader(itemBasedLoaderId, null,
                                        new LoaderManager.LoaderCallbacks() {

                                            @Override
                                            public final Loader<ItemBasedLoyaltyV1> onCreateLoader(
                                                    final int id, final Bundle args) {
                                                // Loads the ItemBasedLoyaltyV1 model for the
                                                // campaign id parsed from the custom attribute.
                                                return new ModelLoader<>(
                                                        CampaignProgressFragment.this.getActivity(),
                                                        ItemBasedLoyaltyV1.class, loyaltyId);
                                            }

                                            @Override
                                            public final void onLoadFinished(
                                                    final Loader loader,
                                                    final Object result) {
                                                // The raw callbacks receive an untyped result, so it
                                                // is cast to the type this loader id was created
                                                // for.
                                                final ItemBasedLoyaltyV1 data =
                                                        (ItemBasedLoyaltyV1) result;
                                                // A null result is dropped and the hook is not
                                                // called, so the subclass keeps whatever it showed
                                                // before.
                                                if (data != null) {
                                                    onItemBasedLoyaltyLoaded(data);
                                                }
                                            }

                                            @Override
                                            public final void onLoaderReset(
                                                    final Loader loader) {
                                            }
                                        });
                                break;
                            case "raw_spend_based_loyalty_v1":
                                CampaignProgressFragment.this.getLoaderManager().initLoader(rawSpendBasedLoaderId, null,
                                        new LoaderManager.LoaderCallbacks() {

                                            @Override
                                            public final Loader<RawSpendBasedLoyaltyV1>
                                                    onCreateLoader(
                                                            final int id,
                                                            final Bundle args) {
                                                // Same pattern as the item-based case, loading
                                                // RawSpendBasedLoyaltyV1 for the same loyaltyId.
                                                return new ModelLoader<>(
                                                        CampaignProgressFragment.this.getActivity(),
                                                        RawSpendBasedLoyaltyV1.class, loyaltyId);
                                            }

                                            @Override
                                            public final void onLoadFinished(
                                                    final Loader loader,
                                                    final Object result) {
                                                final RawSpendBasedLoyaltyV1 data =
                                                        (RawSpendBasedLoyaltyV1) result;
                                                if (data != null) {
                                                    onRawSpendBasedLoyaltyLoaded(data);
                                                }
                                            }

                                            @Override
                                            public final void onLoaderReset(
                                                    final Loader loader) {
                                            }
                                        });
                                break;
                            case "raw_visit_based_loyalty_v1":
                                CampaignProgressFragment.this.getLoaderManager().initLoader(rawVisitBasedLoaderId, null,
                                        new LoaderManager.LoaderCallbacks() {

                                            @Override
                                            public final Loader<RawVisitBasedLoyaltyV1>
                                                    onCreateLoader(final int id, final Bundle args) {
                                                // Same pattern again for RawVisitBasedLoyaltyV1,
                                                // with its own loader id.
                                                return new ModelLoader<>(
                                                        CampaignProgressFragment.this.getActivity(),
                                                        RawVisitBasedLoyaltyV1.class, loyaltyId);
                                            }

                                            @Override
                                            public final void onLoadFinished(
                                                    final Loader loader,
                                                    final Object result) {
                                                final RawVisitBasedLoyaltyV1 data =
                                                        (RawVisitBasedLoyaltyV1) result;
                                                if (data != null) {
                                                    onRawVisitBasedLoyaltyLoaded(data);
                                                }
                                            }

                                            @Override
                                            public final void onLoaderReset(
                                                    final Loader loader) {
                                            }
                                        });
                                break;
                            default:
                                // Do nothing. Skip unknown representations.
                                break;
                        }
                    }
                }

                // Status campaigns are matched by position: the loop runs over the id array and
                // reads the name at the same index, so the name array must be at least as long as
                // the id array. This loop runs whether or not the custom attribute was present.
                for (int i = 0; i < representationIds.length; i++) {
                    final String representation = representations[i];
                    // For example, if index 2 holds raw_visit_based_status_v1 and the id 40, the
                    // visit status loader is created for campaign 40.
                    final int campaignId = representationIds[i];

                    switch (representation) {
                        case "raw_spend_based_status_v1":
                            // Only one spend status loader exists. If several entries name this
                            // representation, the loader keeps the first entry's campaignId,
                            // because later initLoader calls with the same id reuse it.
                            CampaignProgressFragment.this.getLoaderManager().initLoader(rawSpendBasedStatusLoaderId,
                                    null,
                                    new LoaderManager.LoaderCallbacks() {

                                        @Override
                                        public final Loader<RawSpendBasedStatusV1>
                                                onCreateLoader(
                                                        final int id,
                                                        final Bundle args) {
                                            // Uses the campaign id from the paired resource array,
                                            // not the custom attribute.
                                            return new ModelLoader<>(
                                                    CampaignProgressFragment.this.getActivity(),
                                                    RawSpendBasedStatusV1.class, campaignId);
                                        }

                                        @Override
                                        public final void onLoadFinished(
                                                final Loader loader,
                                                final Object result) {
                                            final RawSpendBasedStatusV1 data =
                                                    (RawSpendBasedStatusV1) result;
                                            if (data != null) {
                                                onRawSpendBasedStatusLoaded(data);
                                            }
                                        }

                                        @Override
                                        public final void onLoaderReset(
                                                final Loader loader) {
                                        }
                                    });
                            break;
                        case "raw_visit_based_status_v1":
                            // Mirror of the spend status case for visit status, with its own
                            // loader id.
                            CampaignProgressFragment.this.getLoaderManager().initLoader(rawVisitBasedStatusLoaderId,
                                    null,
                                    new LoaderManager.LoaderCallbacks() {

                                        @Override
                                        public final Loader<RawVisitBasedStatusV1>
                                                onCreateLoader(
                                                        final int id,
                                                        final Bundle args) {
                                            return new ModelLoader<>(
                                                    CampaignProgressFragment.this.getActivity(),
                                                    RawVisitBasedStatusV1.class, campaignId);
                                        }

                                        @Override
                                        public final void onLoadFinished(
                                                final Loader loader,
                                                final Object result) {
                                            final RawVisitBasedStatusV1 data =
                                                    (RawVisitBasedStatusV1) result;
                                            if (data != null) {
                                                onRawVisitBasedStatusLoaded(data);
                                            }
                                        }

                                        @Override
                                        public final void onLoaderReset(
                                                final Loader loader) {
                                        }
                                    });
                            break;
                        default:
                            // Unknown representaion. Do nothing.
                            break;
                    }
                }
            }

            @Override
            protected final void onDisplayMerchantId(final int merchantId) {
                // restartLoader discards any earlier potential credit loader, so each reported
                // merchant id starts a fresh load instead of reusing an old result.
                CampaignProgressFragment.this.getLoaderManager().restartLoader(potentialCreditLoaderId, null,
                        new PotentialCreditCallbacks(merchantId));
            }

        });
    }

    /**
     * Override to populate views with potential credit data.
     *
     * @param potentialCredit
     * {@link MonetaryValue} containing {@link Loyalty}'s potential credit data.
     */
    protected abstract void onPotentialCreditLoaded(MonetaryValue potentialCredit);

    /**
     * Override to populate views with item-based loyalty data.
     *
     * @param itemBasedLoyalty
     * {@link ItemBasedLoyaltyV1} containing item-based campaign data.
     */
    protected void onItemBasedLoyaltyLoaded(final ItemBasedLoyaltyV1 itemBasedLoyalty) {
    }

    /**
     * Override to populate views with raw spend based loyalty data.
     *
     * @param loyalty
     * {@link RawSpendBasedLoyaltyV1} containing loyalty-based campaign data.
     */
    protected void onRawSpendBasedLoyaltyLoaded(final RawSpendBasedLoyaltyV1 loyalty) {
    }

    /**
     * Override to populate views with raw spend based loyalty status.
     *
     * @param status
     * {@link RawSpendBasedStatusV1} containing status of raw spend based campaign.
     */
    protected void onRawSpendBasedStatusLoaded(final RawSpendBasedStatusV1 status) {
    }

    /**
     * Override to populate views with
     * * raw visit based loyalty data.
     *
     * @param loyalty
     * {@link RawVisitBasedLoyaltyV1} containing loyalty-based campaign data.
     */
    protected void onRawVisitBasedLoyaltyLoaded(final RawVisitBasedLoyaltyV1 loyalty) {
    }

    /**
     * Override to populate views with raw visit based loyalty status.
     *
     * @param status
     * {@link RawVisitBasedStatusV1} containing status of raw visit based campaign.
     */
    protected void onRawVisitBasedStatusLoaded(final RawVisitBasedStatusV1 status) {
    }

    /**
     * Loader callbacks for {@link LoyaltyLoader}.
     */
    private final class PotentialCreditCallbacks implements LoaderManager.LoaderCallbacks {

        /**
         * Id handed to LoyaltyLoader; onDisplayMerchantId passes the merchant id here.
         */
        private final int loyaltyId;

        PotentialCreditCallbacks(final int loyaltyId) {
            this.loyaltyId = loyaltyId;
        }

        @Override
        public final Loader<Loyalty> onCreateLoader(final int id, final Bundle args) {
            // Creates the loader for that id, using the fragment's activity as context.
            return new LoyaltyLoader(CampaignProgressFragment.this.getActivity(), loyaltyId);
        }

        @Override
        public final void onLoadFinished(final Loader loader, final Object result) {
            // Two null checks guard the hook. With no Loyalty, or a Loyalty without potential
            // credit, onPotentialCreditLoaded is not called.
            final Loyalty loyalty = (Loyalty) result;
            if (loyalty != null) {
                final MonetaryValue mPotentialCredit = loyalty.getPotentialCredit();
                if (mPotentialCredit != null) {
                    onPotentialCreditLoaded(mPotentialCredit);
                }
            }
        }

        /**
         * Nothing from the result is held by this class, so a reset needs no cleanup.
         */
        @Override
        public final void onLoaderReset(final Loader loader) {
        }

    }
}
