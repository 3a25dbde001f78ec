/*
 * Shows the user's visit status. A loyalty record is loaded for a merchant ID held in resources,
 * and its order count is checked against a threshold array to pick the current level. The level's
 * name and the orders left to the next level are then written into the layout. onCreate starts the
 * loader, onCreateView inflates the layout and onViewCreated hides the content. The callback fills
 * the views found through getView() and then reveals the content.
 */
package com.teldania.teldania.android.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldania.teldania.android.app.R;
import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.ui.loader.LoyaltyLoader;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;

public final class TeldaniaVisitStatusFragment
        extends
        AbstractContentFragment {

    /**
     * Handles only LOADER_ID_LOYALTY; any other ID reaching these methods throws AssertionError.
     */
    final class LoyaltyLoaderCallbacks
            implements
            LoaderManager.LoaderCallbacks < Loyalty > {

        @Override
        public final void onLoadFinished(final Loader < Loyalty > loader,
                final Loyalty loyalty) {
            // A result that arrives while getActivity().isFinishing() is true is dropped and no
            // view is touched.
            if (getActivity().isFinishing()) {
                return;
            }

            switch (loader.getId()) {
                case LOADER_ID_LOYALTY:
                    // A null result returns without revealing anything, so the content stays
                    // hidden.
                    if (null != loyalty) {
                        final View rootView = getView();

                        final Resources res = getActivity().getResources();

                        final int statusThresholds[] = res
                                .getIntArray(R.array.status_level_thresholds);

                        final int orderCount = loyalty.getOrdersCount();

                        // The current level is the highest one whose threshold has been reached.
                        int currentStatusLevel = 0;
                        // Each threshold at or below the order count moves the level to its index,
                        // so the last match wins. With thresholds {0, 5, 10} and 7 orders, indexes
                        // 0 and 1 match and the level is 1. With no match the level stays 0.
                        for (int i=0; i<statusThresholds.length; ++i) {
                            if (statusThresholds[i] <= orderCount) {
                                currentStatusLevel = i;
                            }
                        }

                        final String statusLevelNames[] = res
                                .getStringArray(R.array.status_level_names);

                        TextView currentStatusTitle = (TextView) rootView.findViewById(R.id.status_current_title);
                        // The names array is indexed by the same level, so it needs an entry for
                        // every threshold index.
                        currentStatusTitle.setText(statusLevelNames[currentStatusLevel]);

                        // Below the last index a next level exists: for 7 orders and thresholds
                        // {0, 5, 10}, the text gets 10 - 7 = 3 orders and the name at index 2. At
                        // the last index the finished message is shown instead.
                        if(currentStatusLevel < statusThresholds.length - 1) {
                            final int nextStatusLevelRequiredOrders = statusThresholds[currentStatusLevel+1];
                            int nextStatusLevelDifferenceInOrders = nextStatusLevelRequiredOrders - orderCount;
                            TextView nextLevelText = (TextView) rootView.findViewById(R.id.status_next_level);
                            nextLevelText.setText(res.getString(R.string.status_next_level_format,  nextStatusLevelDifferenceInOrders, statusLevelNames[currentStatusLevel+1]));
                        }
                        else {
                            TextView nextLevelText = (TextView) rootView.findViewById(R.id.status_next_level);
                            nextLevelText.setText(res.getString(R.string.status_next_level_finished));
                        }




                        // Reveals the content hidden in onViewCreated, only after both text views
                        // are filled.
                        TeldaniaVisitStatusFragment.this.setContentShown(true);



                        return;
                    }
                    return;
                default:
                    throw new AssertionError();
            }
        }

        @Override
        public final Loader<Loyalty> onCreateLoader(final int id,
                final Bundle args) {
            switch (id) {
                case LOADER_ID_LOYALTY:
                    // The loader is built for the merchant ID from the
                    // levelup_locations_list_merchant_id integer resource.
                    return new LoyaltyLoader(TeldaniaVisitStatusFragment.this.getActivity(),
                            TeldaniaVisitStatusFragment.this.getActivity().getResources()
                                    .getInteger(
                                            R.integer.levelup_locations_list_merchant_id));
                default:
                    throw new AssertionError();
            }
        }

        @Override
        public final void onLoaderReset(final Loader<Loyalty> loader) {
            // The result was written straight into views and nothing from it is held, so a reset
            // needs no cleanup.
            switch (loader.getId()) {
                case LOADER_ID_LOYALTY:
                    break;
                default:
                    throw new AssertionError();
            }
        }

    }

    /**
     * Unique identifier for our loader.
     */
    private static final int LOADER_ID_LOYALTY = 1000;

    @Override
    public final void onCreate(final Bundle instance) {
        super.onCreate(instance);
        // initLoader reuses a loader already registered under this ID, for example one kept across
        // a configuration change, instead of starting a new load.
        getLoaderManager().initLoader(LOADER_ID_LOYALTY, null,
                new LoyaltyLoaderCallbacks());
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle instance) {


        return inflater.inflate(
                R.layout.teldania_fragment_status_levels,
                container, false);
    }


    @Override
    public final void onViewCreated(final View view, final Bundle icicle) {
        // Content stays hidden until onLoadFinished has filled the views.
        setContentShown( false);
    }
}
