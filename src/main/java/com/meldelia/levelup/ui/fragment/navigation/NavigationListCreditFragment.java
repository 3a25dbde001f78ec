/*
 * Shows the user's potential credit in the navigation drawer, loading it only while the drawer is
 * open. Loading is a chain: loadLoyalty() restarts a merchant ID loader, and once the merchant ID
 * arrives it restarts the loyalty loader and sends a loyalty request through
 * LevelUpWorkerFragment. That request's callback writes the parsed loyalty into the loyalties
 * content URI. The fragment registers itself as a DrawerListener so that opening the drawer starts
 * the chain and closing it destroys both loaders. The content stays hidden until the loyalty
 * loader returns a non-null loyalty.
 */
package com.meldelia.levelup.ui.fragment.navigation;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.factory.json.LoyaltyJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AwaitingAccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.LoyaltyRequestFactory;
import com.meldelia.levelup.core.storage.provider.LoyaltiesColumns;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.activity.BaseDrawerActivity;
import com.meldelia.levelup.ui.callback.AbstractRetryingRefreshCallback;
import com.meldelia.levelup.ui.callback.LoyaltyRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.loader.LoyaltyLoader;
import com.meldelia.levelup.ui.loader.AppConstantsLoaderCallbacks;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ViewFinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content within a navigation drawer that shows the user's potential credit.
 */
public final class NavigationListCreditFragment extends AbstractContentFragment implements
        DrawerLayout.DrawerListener {
    /**
     * Private loader ID for the merchant ID loading.
     */
    private static final int creditLoaderId = IdGenerator.generateId();

    /**
     * Loader ID for loyalty loading.
     */
    static final int loyaltyLoaderId = IdGenerator.generateId();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_navigation_credit, container,
                false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentActivity activity = getActivity();

        // The listener is registered only under a BaseDrawerActivity; onDestroyView removes it
        // under the same check.
        if (activity instanceof BaseDrawerActivity) {
            final BaseDrawerActivity drawer = (BaseDrawerActivity) activity;
            drawer.addDrawerListener(this);
        }

        // The content stays hidden until LoyaltyLoaderCallbacks receives a non-null loyalty; a
        // null result leaves it hidden.
        setContentShown(false);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The drawer layout is looked up on the activity and may be null when the activity's
        // layout has none, so it is checked before use.
        final DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(
                R.id.levelup_drawer_layout);

        // Loads here only when a drawer layout exists and its left drawer is open. Without a
        // drawer layout, nothing is loaded on onResume().
        boolean isDrawerOpen = drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT);

        if (isDrawerOpen) {
            loadLoyalty();
        }
    }

    @Override
    public final void onDestroyView() {
        final FragmentActivity activity = getActivity();

        // This uses the same instanceof check as onViewCreated, so the removal pairs with the
        // registration there, and it runs before super.onDestroyView().
        if (activity instanceof BaseDrawerActivity) {
            final BaseDrawerActivity drawer = (BaseDrawerActivity) activity;
            drawer.removeDrawerListener(this);
        }

        super.onDestroyView();
    }

    /**
     * Starts the loyalty loading flow by starting the merchant ID loading process.
     */
    private void loadLoyalty() {
        // restartLoader drops any existing loader with this id and creates a new one with these
        // callbacks, so each call reruns the merchant ID lookup instead of reusing an earlier
        // result.
        getLoaderManager().restartLoader(creditLoaderId, null, new AppConstantsLoaderCallbacks(getActivity()) {

            @Override
            protected final void onDisplayMerchantId(final int merchantId) {
                // The merchant ID is held in the new LoyaltyLoaderCallbacks, which passes it to
                // LoyaltyLoader; the loader and the network request below are both started from
                // this one step.
                NavigationListCreditFragment.this.getLoaderManager()
                        .restartLoader(loyaltyLoaderId, null, new LoyaltyLoaderCallbacks(merchantId));

                final AbstractRequest request = new LoyaltyRequestFactory(
                        NavigationListCreditFragment.this.getActivity(),
                        new AwaitingAccessTokenCacheRetriever())
                        .buildGetMerchantLoyaltyRequest(merchantId);
                // The callback's class name is passed as its broadcast action.
                final NoNetworkErrorLoyaltyRefreshCallback callback =
                        new NoNetworkErrorLoyaltyRefreshCallback(request, NoNetworkErrorLoyaltyRefreshCallback
                                .class.getName());

                // The request and its callback are handed to LevelUpWorkerFragment through this
                // fragment's FragmentManager rather than run here.
                LevelUpWorkerFragment.startRequest(NavigationListCreditFragment.this.getFragmentManager(), request,
                        callback);
            }
        });
    }

    /**
     * Acts on the same two loader ids that loadLoyalty() uses. onDrawerOpened below starts the
     * chain again.
     */
    @Override
    public final void onDrawerClosed(final View view) {
        // Destroying the merchant ID loader means a lookup still in progress no longer delivers
        // its result, so it cannot restart the loyalty loader after the drawer has closed.
        getLoaderManager().destroyLoader(creditLoaderId);
        getLoaderManager().destroyLoader(loyaltyLoaderId);
    }

    @Override
    public final void onDrawerOpened(final View view) {
        loadLoyalty();
    }

    /**
     * Left empty; only onDrawerOpened and onDrawerClosed act on drawer events.
     */
    @Override
    public final void onDrawerSlide(final View drawerView, final float slideOffset) { }

    @Override
    public final void onDrawerStateChanged(final int newState) { }

    /**
     * Loyalty refresh callback that stores the fetched loyalty and never retries.
     */
    static final class NoNetworkErrorLoyaltyRefreshCallback extends AbstractRetryingRefreshCallback {
        /**
         * Standard CREATOR enabling marshalling.
         */
        public static final Parcelable.Creator<NoNetworkErrorLoyaltyRefreshCallback> CREATOR =
                createCreator(NoNetworkErrorLoyaltyRefreshCallback.class);

        public NoNetworkErrorLoyaltyRefreshCallback(final AbstractRequest request,
                                                    final String broadcastAction) {
            super(request, broadcastAction);
        }

        public NoNetworkErrorLoyaltyRefreshCallback(final Parcel in) {
            super(in);
        }

        /**
         * This returns false for every response and for both values of directCall.
         */
        @Override
        public final boolean shouldRetry(final FragmentActivity context,
                                         final LevelUpResponse response, final boolean directCall) {
            return false;
        }

        @Override
        protected final Parcelable parseResponse(final Context context, final LevelUpResponse response)
                throws JSONException {
            final LoyaltyJsonFactory factory = new LoyaltyJsonFactory();
            // The response body is parsed as a JSON object; a malformed body makes parseResponse
            // throw JSONException.
            final Loyalty loyalty = factory.from(new JSONObject(response.body));

            // The loyalty is written to the loyalties content URI, with merchant_id passed as the
            // key column for insertOrUpdate.
            ProviderSelectionBuilder.insertOrUpdate(context,
                    LoyaltiesColumns.getLoyaltiesUri(context),
                    LoyaltiesColumns.buildLoyaltyValues(loyalty),
                    "merchant_id");

            // The same Loyalty that was stored is returned as the parsed result.
            return loyalty;
        }
    }

    /**
     * Loader callbacks that show the loyalty associated with a merchant.
     */
    final class LoyaltyLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        /**
         * The merchant ID we should load.
         */
        private final int merchantId;

        /**
         * @param merchantId the merchant ID we should load
         */
        LoyaltyLoaderCallbacks(final int merchantId) {
            this.merchantId = merchantId;
        }

        @Override
        public void onLoadFinished(final Loader loader, final Object data) {
            final Loyalty loyalty = (Loyalty) data;

            // The empty string stays when the loyalty has no potential credit, so the label is
            // cleared rather than left showing an older amount.
            String formattedAmount = "";

            // A null loyalty leaves both the text and the content visibility unchanged.
            if (loyalty != null) {
                final MonetaryValue potentialCredit = loyalty.getPotentialCredit();

                if (potentialCredit != null) {
                    formattedAmount = potentialCredit
                            .getFormattedAmountWithCurrencySymbol(getActivity());
                }

                ((TextView) ViewFinder.findViewById(getView(),
                        R.id.levelup_fragment_content)).setText(formattedAmount);
                setContentShown(true);
            }
        }

        @Override
        public void onLoaderReset(final Loader loader) { }

        @Override
        public Loader<Loyalty> onCreateLoader(final int id, final Bundle args) {
            // The loader is built for the merchant ID captured at construction; the id and args
            // arguments are not used.
            return new LoyaltyLoader(getActivity(), merchantId);
        }
    }
}
