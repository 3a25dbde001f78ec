package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import com.meldelia.levelup.core.model.Interstitial;
import com.meldelia.levelup.core.model.Order;
import com.meldelia.levelup.core.model.factory.json.InterstitialJsonFactory;
import com.meldelia.levelup.core.model.factory.json.OrderJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.InterstitialRequestFactory;
import com.meldelia.levelup.core.net.request.factory.OrderRequestFactory;
import com.meldelia.levelup.core.storage.provider.OrderContract;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.AbstractRetryingRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractReceiptFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the receipt for an order.
 */
public class ReceiptActivity extends BaseDrawerActivity {

    /**
     * The callback count is stored in the saved instance state with this key.
     */
    static final String callbackCountKey =
            ExtraKeys.getExtraKey(ReceiptActivity.class, "mCallbackCount");

    /**
     * The order UUID extra key in the intent we started the activity with.
     */
    private static final String orderUuidKey = ExtraKeys.getExtraKey(ReceiptActivity.class, "orderUuid");

    /**
     * The number of responses that this {@link FragmentActivity} has
     * received. Works in tandem with {@link #callbackCountKey}.
     */
    int callbackCount;

    /**
     * @param intent an intent to add the extra to
     * @param orderUuid The order UUID to display.
     */
    public static void putOrderUuid(final Intent intent, final String orderUuid) {
        // If both extras are set, this one takes precedence over the notification order UUID
        // extra.
        intent.putExtra(orderUuidKey, orderUuid);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.levelup_activity_receipt);
        setTitle(R.string.levelup_title_receipt);

        final Intent intent = getIntent();
        final String orderUuid = getOrderUuid(ArgumentUtils.checkNotNull(intent));

        if (orderUuid == null) {
            // At least one of the two UUID extras must be present, because every request here is
            // built from the order UUID.
            throw new IllegalArgumentException(String.format(Locale.US, "Extra %s or %s is required",
                    orderUuidKey, "com.meldelia.levelup.push.intent.extra.NOTIFICATION_ORDER_UUID"));
        }

        // The fragment and both requests are set up only on first creation. On recreation only the
        // retry counter is restored.
        if (savedInstanceState == null) {
            final ReceiptFragment receiptFragment = new ReceiptFragment();
            // The flag records whether the activity was opened with the notification extra.
            receiptFragment.putReceiptArguments(new Bundle(), orderUuid, intent.hasExtra(
                    "com.meldelia.levelup.push.intent.extra.NOTIFICATION_ORDER_UUID"));

            // The tag must match the lookups in restoreFragmentListener and in both callbacks, or
            // results never reach the fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.levelup_activity_content, receiptFragment,
                    AbstractReceiptFragment.class.getName()).commit();

            final Context appContext = getApplicationContext();
            final FragmentManager fragmentManager = getSupportFragmentManager();

            final ApiRequestBuilder requestComponentFactory =
                    new OrderRequestFactory(appContext, new AccessTokenCacheRetriever());
            // GET on version v15 with path orders/<uuid>. For example, UUID "abc" gives
            // "orders/abc".
            final LevelUpRequest request = new LevelUpRequest(requestComponentFactory.context, HttpMethod.GET,
                    "v15", ArgumentUtils.format("orders/%s", new Object[] {
                        orderUuid
                    }), null, null, requestComponentFactory.accessTokenRetriever);

            final OrderRefreshCallback callback =
                    new OrderRefreshCallback(request, OrderRefreshCallback.class.getName());

            // The cached request reads the same row that OrderRefreshCallback writes, selected by
            // uuid = ? with this order's UUID.
            final Uri uri = OrderContract.getContentUri(appContext);
            final String selection = String.format(Locale.US, "%s = ?", "uuid");
            final String[] selectionArgs = {
                orderUuid
            };

            LevelUpWorkerFragment.startRequest(fragmentManager, request, callback, uri, selection,
                    selectionArgs);

            // The interstitial is fetched separately from the order, so its result or failure is
            // delivered on its own.
            requestInterstitial(getApplicationContext(), getSupportFragmentManager(),
                    ArgumentUtils.checkNotNull(getOrderUuid(ArgumentUtils.checkNotNull(getIntent()))));
        } else {
            // Restoring the counter keeps the shared retry count across recreation instead of
            // starting again from 0.
            callbackCount = savedInstanceState.getInt(callbackCountKey, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the retry count after recreation.
        outState.putInt(callbackCountKey, callbackCount);
    }

    @Override
    protected final void restoreFragmentListener() {
        super.restoreFragmentListener();

        final AbstractReceiptFragment receiptFragment =
                (AbstractReceiptFragment) getSupportFragmentManager().findFragmentByTag(
                        AbstractReceiptFragment.class.getName());

        if (receiptFragment != null) {
            final Button interstitialView =
                    (Button) receiptFragment.getView()
                            .findViewById(R.id.levelup_receipt_interstitial_button);
            // The interstitial is requested again only when its button is not already visible.
            final boolean interstitialVisible = interstitialView.getVisibility() == View.VISIBLE;

            if (!interstitialVisible) {
                requestInterstitial(getApplicationContext(), getSupportFragmentManager(),
                        ArgumentUtils.checkNotNull(getOrderUuid(ArgumentUtils.checkNotNull(getIntent()))));
            }
        }
    }

    /**
     * Returns either the standard order uuid or the notification order uuid,
     * depending on which is available.
     *
     * @param intent the intent holding the extras
     * @return the order uuid
     */
    private static String getOrderUuid(final Intent intent) {
        final String orderUuidExtra = intent.getStringExtra(orderUuidKey);
        // A null result means neither extra was set.
        return (orderUuidExtra == null)
                ? intent.getStringExtra("com.meldelia.levelup.push.intent.extra.NOTIFICATION_ORDER_UUID")
                : orderUuidExtra;
    }

    /**
     * @param context app context
     * @param fm FragmentManager
     * @param orderUuid The order UUID (from one of the two extras) to display.
     */
    private static void requestInterstitial(final Context context, final FragmentManager fm,
            final String orderUuid) {

        final ApiRequestBuilder requestFactory = new InterstitialRequestFactory(context,
                new AccessTokenCacheRetriever());

        // The path is orders/<uuid>/interstitial. For example, "abc" gives
        // "orders/abc/interstitial".
        final LevelUpRequest request = new LevelUpRequest(requestFactory.context, HttpMethod.GET, "v15",
                ArgumentUtils.format("orders/%s/interstitial", new Object[] {
                    orderUuid
                }), null, null, requestFactory.accessTokenRetriever);

        final String callbackTag = InterstitialRefreshCallback.class.getName();
        final InterstitialRefreshCallback callback = new InterstitialRefreshCallback(request, callbackTag);

        LevelUpWorkerFragment.startRequest(fm, request, callback);
    }

    public static final class ReceiptFragment extends AbstractReceiptFragment {

    }

    /**
     * Retrieves the order's interstitial and hands it to the receipt fragment.
     */
    public static final class InterstitialRefreshCallback extends
            AbstractRetryingRefreshCallback {

        /**
         * Used by the framework.
         */
        public static final Parcelable.Creator<InterstitialRefreshCallback> CREATOR =
                createCreator(InterstitialRefreshCallback.class);

        /**
         * Constructor.
         *
         * @param request The request we are handling.
         * @param callbackTag The callback tag to use.
         */
        public InterstitialRefreshCallback(final AbstractRequest request, final String callbackTag) {
            super(request, callbackTag);
        }

        /**
         * Used by the framework.
         *
         * @param source the parcel containing parceled data
         */
        public InterstitialRefreshCallback(final Parcel source) {
            super(source);
        }

        @Override
        public void onRetry(final FragmentActivity activity) {
            // A retry happens only when the activity's shared counter allows it, and the order
            // callback increments that same counter.
            if (incrementAndCheckRetry(activity)) {
                super.onRetry(activity);
            }
        }

        @Override
        public Parcelable parseResponse(final Context context, final LevelUpResponse response)
                throws JSONException {
            return new InterstitialJsonFactory().from(new JSONObject(response.body));
        }

        /**
         * Deliver the interstitial to the fragment.
         */
        @Override
        public void onSuccess(final FragmentActivity activity, final Parcelable result) {
            final Interstitial interstitial = (Interstitial) result;

            final ReceiptActivity receiptActivity = (ReceiptActivity) activity;
            final AbstractReceiptFragment receiptFragment =
                    (AbstractReceiptFragment) receiptActivity.getSupportFragmentManager().findFragmentByTag(
                            AbstractReceiptFragment.class.getName());

            if (receiptFragment != null) {
                // If the fragment is not found by its tag, the interstitial is dropped.
                receiptFragment.setInterstitial(interstitial);
            }
        }

        @Override
        public void handleFailure(final FragmentActivity activity, final LevelUpResponse response,
                final boolean isConnectivityProblem) {

            super.handleFailure(activity, response, isConnectivityProblem);

            final ReceiptActivity receiptActivity = (ReceiptActivity) activity;
            final AbstractReceiptFragment receiptFragment =
                    (AbstractReceiptFragment) receiptActivity.getSupportFragmentManager().findFragmentByTag(
                            AbstractReceiptFragment.class.getName());

            if (receiptFragment != null) {
                // After a failed fetch the fragment is given null as its interstitial.
                receiptFragment.setInterstitial(null);
            }
        }

        @Override
        public boolean shouldShowErrorDialog(final FragmentActivity activity, final LevelUpResponse response,
                final boolean isConnectivityProblem) {
            // Interstitial failures are neither shown nor retried.
            return false;
        }
    }

    /**
     * Parses the order returned by the server and saves it to the database.
     */
    public static final class OrderRefreshCallback extends AbstractRetryingRefreshCallback {

        /**
         * Used by the framework.
         */
        public static final Parcelable.Creator<OrderRefreshCallback> CREATOR =
                createCreator(OrderRefreshCallback.class);

        /**
         * Constructor.
         *
         * @param request The request we are handling.
         * @param callbackTag The callback tag to use.
         */
        public OrderRefreshCallback(final AbstractRequest request, final String callbackTag) {
            super(request, callbackTag);
        }

        /**
         * Used by the framework.
         *
         * @param source the parcel containing parceled data
         */
        public OrderRefreshCallback(final Parcel source) {
            super(source);
        }

        @Override
        public void onRetry(final FragmentActivity activity) {
            if (incrementAndCheckRetry(activity)) {
                super.onRetry(activity);
            }
        }

        @Override
        public Parcelable parseResponse(final Context context, final LevelUpResponse response)
                throws JSONException {
            final JSONObject responseJson = new JSONObject(response.body);
            final OrderJsonFactory orderJsonFactory = new OrderJsonFactory();
            final Order order = orderJsonFactory.from(responseJson);
            final Uri uri = OrderContract.getContentUri(context);
            final String idColumn = ArgumentUtils.checkNotNull("uuid");
            // This is an insert or update keyed on the uuid column, so fetching the same order
            // again updates its row.
            ProviderSelectionBuilder.insertOrUpdate(context, uri, OrderContract.toContentValues(order), idColumn);
            return order;
        }
    }

    /**
     * Increment the callback count and compare it, checking whether or not the
     * request should be retried.
     *
     * @param activity A {@link FragmentActivity} from a request in
     *     this activity.
     * @return A boolean indicating whether or not the request should be
     *     retried.
     */
    static boolean incrementAndCheckRetry(final FragmentActivity activity) {
        final ReceiptActivity orderActivity = (ReceiptActivity) activity;

        // This single counter is shared by both callbacks and is kept across recreation through
        // callbackCountKey.
        orderActivity.callbackCount++;

        // Worked example: the first call raises the count to 1 and returns false. The second call
        // reaches 2 and returns true, as does every later call.
        if (2 <= orderActivity.callbackCount) {
            return true;
        }

        return false;
    }

}
