/*
 * Fetches the user's orders and hands the merchant id of the first one to the locations list
 * fragment, which this activity makes a CafeteriaModeLocationsListFragment. On first creation
 * onCreate starts a worker fragment that requests the orders and stores them under the order
 * content URI. TransactionHistoryRefreshCallback parses the order list and, when the response
 * succeeds, finds the list fragment under the list tag and sets its merchant id: null when there
 * are no orders, the first order's merchant otherwise.
 */
package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldelia.levelup.core.model.Order;
import com.meldelia.levelup.core.model.OrdersList;
import com.meldelia.levelup.core.model.factory.json.OrderJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.OrderRequestFactory;
import com.meldelia.levelup.core.storage.provider.OrderContract;
import com.meldelia.levelup.ui.callback.AbstractRetryingRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractNearbyLocationsListFragment;
import com.meldelia.levelup.ui.fragment.CafeteriaModeLocationsListFragment;
import com.meldelia.levelup.ui.fragment.LevelUpLocationsListFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Locations list activity which passes the merchant of the user's first listed order to the list
 * fragment.
 */
public final class CafeteriaModeLocationsListActivity extends LocationsListActivity {

    @Override
    protected final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a first launch; on recreation no second orders request is started here.
        if (savedInstanceState == null) {
            final AbstractRequest request =
                    new OrderRequestFactory(getApplicationContext(),
                            new AccessTokenCacheRetriever()).buildGetOrdersRequest();

            // Caches orders with no selection, so every returned order is stored.
            LevelUpWorkerFragment.startRequest(
                    getSupportFragmentManager(),
                    request,
                    new TransactionHistoryRefreshCallback(request),
                    OrderContract.getContentUri(getApplicationContext()),
                    null, // selection
                    null // selectionArgs
                    );
        }
    }

    /**
     * onSuccess casts the fragment found under the list tag to CafeteriaModeLocationsListFragment,
     * so this method must keep returning that type.
     */
    @NonNull
    @Override
    protected final LevelUpLocationsListFragment newLocationsListFragment() {
        return new CafeteriaModeLocationsListFragment();
    }

    /**
     * Refresh callback that sets the merchant ID on the locations list fragment.
     */
    private static final class TransactionHistoryRefreshCallback
            extends
                AbstractRetryingRefreshCallback {

        /**
         * Creator.
         */
        public static final Parcelable.Creator<TransactionHistoryRefreshCallback> CREATOR =
                createCreator(TransactionHistoryRefreshCallback.class);

        /**
         * @param request the request used to generate this callback.
         */
        public TransactionHistoryRefreshCallback(@NonNull final AbstractRequest request) {
            // The callback's own class name is given as its tag to the parent.
            super(request, TransactionHistoryRefreshCallback.class.getName());
        }

        /**
         * @see android.os.Parcelable.Creator
         * @param in The Parcel to read the object's data from.
         */
        public TransactionHistoryRefreshCallback(@NonNull final Parcel in) {
            super(in);
        }

        @NonNull
        @Override
        protected final Parcelable parseResponse(@NonNull final Context context,
                @NonNull final LevelUpResponse response) throws JSONException {
            OrdersList ordersList;

            final String body = response.body;

            // A null or empty body yields an empty list without parsing; for example a body of ""
            // gives an empty OrdersList, and onSuccess then clears the merchant id. A non-empty
            // body must be a JSON array.
            if (!TextUtils.isEmpty(body)) {
                ordersList =
                        new OrdersList((new OrderJsonFactory()).fromList(new JSONArray(body)));
            } else {
                ordersList = new OrdersList();
            }

            return ordersList;
        }

        @Override
        protected final void onSuccess(@NonNull final FragmentActivity activity,
                @Nullable final Parcelable result) {
            final OrdersList ordersList = (OrdersList) result;

            // Found under the same tag the list activities use for their list fragment; the cast
            // relies on newLocationsListFragment returning this type.
            final CafeteriaModeLocationsListFragment fragment =
                    (CafeteriaModeLocationsListFragment)
                            activity.getSupportFragmentManager().findFragmentByTag(
                                    AbstractNearbyLocationsListFragment.class.getName());

            // With no list fragment present the result is ignored.
            if (null != fragment) {
                // No orders, or a null result, sets the merchant id to null; otherwise only the
                // first order in the list is used.
                if ((null == ordersList) || ordersList.isEmpty()) {
                    fragment.setMerchantId(null);
                } else {
                    final Order order = ordersList.get(0);

                    // A null first order leaves the fragment's merchant id unchanged.
                    if (null != order) {
                        fragment.setMerchantId(order.getMerchantWebServiceId());
                    }
                }
            }
        }
    }
}
