package com.meldelia.levelup.ui.fragment.navigation;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.h;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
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
        DrawerLayout.f {
    /**
     * Private loader ID for the merchant ID loading.
     */
    private static final int creditLoaderId = IdGenerator.generateId();

    /**
     * Loader ID for loyalty loading.
     */
    static final int loyaltyLoaderId = IdGenerator.generateId();

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_navigation_credit, container,
                false);
    }

    @Override
    public final void a(final View view, final Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        final h activity = f();

        // The listener is registered only under a BaseDrawerActivity; d() removes it under the
        // same check.
        if (activity instanceof BaseDrawerActivity) {
            final BaseDrawerActivity drawer = (BaseDrawerActivity) activity;
            drawer.addDrawerListener(this);
        }

        setContentShown(false);
    }

    @Override
    public final void q() {
        super.q();

        final DrawerLayout drawerLayout = (DrawerLayout) f().findViewById(
                R.id.levelup_drawer_layout);

        // Loads here only when a drawer layout exists and d(3) is true. Without a drawer layout,
        // nothing is loaded on q().
        boolean isDrawerOpen = drawerLayout != null && drawerLayout.d(3);

        if (isDrawerOpen) {
            loadLoyalty();
        }
    }

    @Override
    public final void d() {
        final h activity = f();

        if (activity instanceof BaseDrawerActivity) {
            final BaseDrawerActivity drawer = (BaseDrawerActivity) activity;
            drawer.removeDrawerListener(this);
        }

        super.d();
    }

    /**
     * Starts the loyalty loading flow by starting the merchant ID loading process.
     */
    private void loadLoyalty() {
        // A two-step chain. First the merchant id is loaded; then, for that id, the loyalty loader
        // is started and a network request is sent.
        m().b(creditLoaderId, null, new AppConstantsLoaderCallbacks(f()) {

            @Override
            protected final void onIdReceived(final int merchantId) {
                NavigationListCreditFragment.this.m()
                        .b(loyaltyLoaderId, null, new LoyaltyLoaderCallbacks(merchantId));

                // The request is built for the same merchantId the loader was given, so both refer
                // to one merchant.
                final AbstractRequest request = new LoyaltyRequestFactory(
                        NavigationListCreditFragment.this.f(),
                        new AwaitingAccessTokenCacheRetriever())
                        .buildRequest(merchantId);
                final NoNetworkErrorLoyaltyRefreshCallback callback =
                        new NoNetworkErrorLoyaltyRefreshCallback(request, NoNetworkErrorLoyaltyRefreshCallback
                                .class.getName());

                // Responses go to NoNetworkErrorLoyaltyRefreshCallback, which stores the loyalty
                // and never retries.
                LevelUpWorkerFragment.performRequest(NavigationListCreditFragment.this.B, request,
                        callback);
            }
        });
    }

    /**
     * Acts on the same two loader ids that loadLoyalty() uses. a(View) below starts the chain
     * again.
     */
    @Override
    public final void b(final View view) {
        m().a(creditLoaderId);
        m().a(loyaltyLoaderId);
    }

    @Override
    public final void a(final View view) {
        loadLoyalty();
    }

    /**
     * Left empty; only a(View) and b(View) act on drawer events.
     */
    @Override
    public final void a(final View drawerView, final float slideOffset) { }

    @Override
    public final void b_(final int newState) { }

    /**
     * Loyalty refresh callback that stores the fetched loyalty and never retries.
     */
    static final class NoNetworkErrorLoyaltyRefreshCallback extends AbstractRetryingRefreshCallback {
        /**
         * Standard CREATOR enabling marshalling.
         */
        public static final Parcelable.Creator<LoyaltyRefreshCallback> CREATOR =
                newCreator(LoyaltyRefreshCallback.class);

        public NoNetworkErrorLoyaltyRefreshCallback(final AbstractRequest request,
                                                    final String broadcastAction) {
            super(request, broadcastAction);
        }

        public NoNetworkErrorLoyaltyRefreshCallback(final Parcel in) {
            super(in);
        }

        @Override
        public final boolean shouldRetry(final h context,
                                         final LevelUpResponse response, final boolean directCall) {
            // Always false, so a failed response is never retried.
            return false;
        }

        @Override
        protected final Parcelable parseLoyalty(final Context context, final LevelUpResponse response)
                throws JSONException {
            final LoyaltyJsonFactory factory = new LoyaltyJsonFactory();
            // A body that is not valid JSON throws JSONException to the caller before anything is
            // stored.
            final Loyalty loyalty = factory.from(new JSONObject(response.body));

            // merchant_id is passed as the column that identifies an existing row to update.
            ProviderSelectionBuilder.insertOrUpdate(context,
                    LoyaltiesColumns.getContentUri(context),
                    LoyaltiesColumns.toContentValues(loyalty),
                    "merchant_id");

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
            Object[] format = {loader.n, loyalty};

            String formattedAmount = "";

            // A null loyalty leaves the content hidden. A loyalty without potential credit shows
            // empty text.
            if (loyalty != null) {
                final MonetaryValue potentialCredit = loyalty.getPotentialCredit();

                if (potentialCredit != null) {
                    formattedAmount = potentialCredit
                            .getFormattedAmountWithCurrencySymbol(f());
                }

                ((TextView) ViewFinder.findViewById(S,
                        R.id.levelup_fragment_content)).setText(formattedAmount);
                setContentShown(true);
            }
        }

        @Override
        public void onLoaderReset(final Loader loader) { }

        @Override
        public Loader<Loyalty> onCreateLoader(final int id, final Bundle args) {
            // merchantId is fixed when the callbacks are created, so each merchant needs a new
            // callbacks instance.
            return new LoyaltyLoader(f(), merchantId);
        }
    }
}
