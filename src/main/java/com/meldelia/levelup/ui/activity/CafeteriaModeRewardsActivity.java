/*
 * Shows a cafeteria-style rewards screen by chaining two network requests. On first creation the
 * activity starts an orders request and adds a progress fragment under its class-name tag. When
 * the orders arrive, TransactionHistoryRefreshCallback parses them and looks that fragment up by
 * the same tag. For the first order's merchant it starts a loyalty request and hands the merchant
 * id to the fragment, while an empty history hands it null instead. Both requests run through
 * LevelUpWorkerFragment with parcelable callbacks, so setup is skipped when the activity is
 * restored from saved state.
 */
package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldelia.levelup.core.model.Order;
import com.meldelia.levelup.core.model.OrdersList;
import com.meldelia.levelup.core.model.factory.json.OrderJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.LoyaltyRequestFactory;
import com.meldelia.levelup.core.net.request.factory.OrderRequestFactory;
import com.meldelia.levelup.core.storage.provider.LoyaltiesColumns;
import com.meldelia.levelup.core.storage.provider.OrdersColumns;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.callback.AbstractRetryingRefreshCallback;
import com.meldelia.levelup.ui.callback.LoyaltyRefreshCallback;
import com.meldelia.levelup.ui.fragment.CafeteriaModeRewardsProgressFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Displays rewards in the style of cafeteria mode.
 *
 */
public final class CafeteriaModeRewardsActivity extends BaseDrawerActivity {

    /**
     * Handles the request to get the user's past transaction history, so we
     * can find out the merchant of the most recent transaction.
     */
    private static final class TransactionHistoryRefreshCallback extends
            AbstractRetryingRefreshCallback {

        /**
         * The CREATOR.
         */
        @SuppressWarnings("hiding")
        public static final Parcelable.Creator<TransactionHistoryRefreshCallback> CREATOR =
                createCreator(TransactionHistoryRefreshCallback.class);

        /**
         * Construct a new callback.
         *
         * @param request The request that started this callback
         */
        public TransactionHistoryRefreshCallback(final AbstractRequest request) {
            super(request, TransactionHistoryRefreshCallback.class.getName());
        }

        /**
         * For interacting with Parcels.
         *
         * @param in The parcel to create the object on
         */
        public TransactionHistoryRefreshCallback(final Parcel in) {
            // Rebuilds the callback from a parcel, paired with the CREATOR above, so it can be
            // recreated along with its worker fragment.
            super(in);
        }

        @Override
        protected final Parcelable parseResponse(final Context context, final LevelUpResponse result)
                throws JSONException {
            // TextUtils.isEmpty is true for both a null and an empty body, so either skips parsing
            // and yields an empty OrdersList instead of a JSON error.
            if (!TextUtils.isEmpty(result.body)) {
                // The body must be a JSON array of orders; a malformed body throws JSONException
                // out of parseResponse.
                final JSONArray valuesArray =
                        new JSONArray(result.body);

                final OrderJsonFactory parser =
                        new OrderJsonFactory();
                // fromList turns each array element into an Order, so index 0 of the list is the
                // first element of the response array.
                final List<Order> mOrderList = parser.fromList(valuesArray);

                final OrdersList response = new OrdersList(mOrderList);

                return response;
            } else {
                // If the result was empty, return an empty list.
                return new OrdersList();
            }
        }

        @Override
        protected final void onSuccess(final FragmentActivity activity, final Parcelable result) {
            // The cast holds because parseResponse above only ever returns an OrdersList.
            final OrdersList mOrderList = (OrdersList) result;

            // Looks the progress fragment up by the class-name tag onCreate used when adding it;
            // if it is not found, the result is dropped and no loyalty request starts.
            final CafeteriaModeRewardsProgressFragment mCafeteriaFragment =
                    (CafeteriaModeRewardsProgressFragment) activity.getSupportFragmentManager().findFragmentByTag(
                            CafeteriaModeRewardsProgressFragment.class.getName());

            if (mCafeteriaFragment != null) {
                // If the list is empty, indicate that by passing null
                if (null == mOrderList || mOrderList.isEmpty()) {
                    // An empty history leaves no merchant to show, so the fragment gets a null
                    // Long as the merchant id.
                    mCafeteriaFragment.setMerchantId((Long) null);
                } else {
                    // Get the first item in the list
                    final Order mOrder = mOrderList.get(0);

                    // Only the first order is considered; if it has no merchant id, the fragment
                    // is left untouched and no loyalty request is made.
                    if (mOrder != null && mOrder.getMerchantWebServiceId() != null) {

                        // The cast holds because this private callback is only created in
                        // CafeteriaModeRewardsActivity.onCreate.
                        final CafeteriaModeRewardsActivity mCmActivity =
                                (CafeteriaModeRewardsActivity) activity;

                        // Request the loyalty for the merchant of the order.
                        final LoyaltyRequestFactory request =
                                new LoyaltyRequestFactory(mCmActivity, new AccessTokenCacheRetriever());

                        // Builds the loyalty request for the order's merchant; for example, a
                        // first order with merchant id 42 yields a loyalty request for merchant
                        // 42.
                        final AbstractRequest pinRequest =
                                request.buildGetMerchantLoyaltyRequest(mOrder.getMerchantWebServiceId());

                        final LoyaltyRefreshCallback callback =
                                new LoyaltyRefreshCallback(pinRequest, LoyaltyRefreshCallback.class.getName());

                        // Runs the loyalty request in a worker fragment under this activity's
                        // manager, with LoyaltyRefreshCallback handling the result and the
                        // loyalties content URI passed along.
                        LevelUpWorkerFragment.startRequest(mCmActivity.getSupportFragmentManager(),
                                pinRequest, callback, LoyaltiesColumns.getLoyaltiesUri(mCmActivity), null, null);

                        // The merchant id is set right after the request is queued, so the
                        // fragment knows its merchant before the loyalty response comes back.
                        mCafeteriaFragment.setMerchantId(mOrder.getMerchantWebServiceId());
                    }
                }
            }
        }

    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.levelup_activity_cafeteria_mode_rewards);
        setTitle(StringIds.levelup_title_rewards);

        // Set up transaction history worker fragment
        if (savedInstanceState == null) {

            // Runs only on first creation: after a restore the fragment manager brings back both
            // the worker and the progress fragment, so repeating this would start a second orders
            // request and add a duplicate fragment.
            final AbstractRequest request = new OrderRequestFactory(
                    getApplicationContext(), new AccessTokenCacheRetriever()).buildGetOrdersRequest();
            // The orders request is handed to a worker fragment with the orders content URI, and
            // TransactionHistoryRefreshCallback receives the parsed result.
            LevelUpWorkerFragment.startRequest(getSupportFragmentManager(), request,
                    new TransactionHistoryRefreshCallback(request),
                    OrdersColumns.getContentUri(getApplicationContext()), null, null);

            final CafeteriaModeRewardsProgressFragment mRewardsFragment =
                    new CafeteriaModeRewardsProgressFragment();
            // The class name is the tag TransactionHistoryRefreshCallback.onSuccess searches for,
            // so the two must stay the same.
            getSupportFragmentManager().beginTransaction().add(IdResources.levelup_activity_content,
                    mRewardsFragment,
                    CafeteriaModeRewardsProgressFragment.class.getName()).commit();
        }
    }

}
