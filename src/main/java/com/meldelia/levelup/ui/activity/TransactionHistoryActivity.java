package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.Order;
import com.meldelia.levelup.core.model.factory.cursor.CursorUtils;
import com.meldelia.levelup.core.model.factory.json.OrderJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.OrderRequestFactory;
import com.meldelia.levelup.core.storage.provider.OrderContract;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.core.util.DateUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.AbstractRetryingRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractTransactionHistoryFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lists the user's orders, newest first; a row opens its receipt. The orders are fetched from the
 * server into the {@code orders} table, which the list shows.
 */
public final class TransactionHistoryActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.levelup_activity_transaction_history);
        setTitle(R.string.levelup_title_transaction_history);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.levelup_activity_content,
                    new TransactionHistoryFragment(),
                    AbstractTransactionHistoryFragment.class.getName()).commit();
            requestOrders(this, false);
        }
    }

    /**
     * Fetches the user's orders into the {@code orders} table.
     *
     * @param activity the activity.
     * @param restart true to replace a fetch that is running.
     */
    static void requestOrders(@NonNull final FragmentActivity activity, final boolean restart) {
        final AbstractRequest request = new OrderRequestFactory(activity,
                new AccessTokenCacheRetriever()).buildGetOrdersRequest();
        final OrdersRefreshCallback callback =
                new OrdersRefreshCallback(request, OrdersRefreshCallback.class.getName());
        if (restart) {
            LevelUpWorkerFragment.restartRequest(activity.getSupportFragmentManager(), request,
                    callback);
        } else {
            LevelUpWorkerFragment.startRequest(activity.getSupportFragmentManager(), request,
                    callback);
        }
    }

    /**
     * The history list of this screen.
     */
    public static final class TransactionHistoryFragment extends
            AbstractTransactionHistoryFragment {

        /**
         * The number of orders listed when the orders were last fetched again.
         */
        private int reloadedCount = -1;

        /**
         * Fetches the orders again, once for each number of orders listed: the fetched orders are
         * stored again, which lays the list out and ends up here again.
         */
        @Override
        public void reloadItems() {
            final int count = ((ListView) getView().findViewById(android.R.id.list)).getCount();
            if (count != reloadedCount) {
                reloadedCount = count;
                requestOrders(getActivity(), true);
            }
        }

        @Override
        public CursorAdapter createAdapter() {
            return new TransactionAdapter(getActivity());
        }
    }

    /**
     * Shows an {@code orders} row: merchant, date and total.
     */
    static final class TransactionAdapter extends CursorAdapter {

        /**
         * @param context the context.
         */
        TransactionAdapter(@NonNull final Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.levelup_list_item_transaction,
                    parent, false);
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(
                    CursorUtils.getString(cursor, "merchant_name"));
            ((TextView) view.findViewById(android.R.id.text2)).setText(
                    formatDate(context, CursorUtils.getString(cursor, "created_at")));
            final String total = CursorUtils.getString(cursor, "total_amount");
            ((TextView) view.findViewById(android.R.id.summary)).setText(null == total ? null
                    : new MonetaryValue(Long.parseLong(total))
                            .getFormattedAmountWithCurrencySymbol(context));
        }

        @Nullable
        private static String formatDate(@NonNull final Context context,
                @Nullable final String createdAt) {
            if (null == createdAt) {
                return null;
            }
            try {
                return new SimpleDateFormat(context.getString(R.string.levelup_receipt_date_format),
                        Locale.getDefault()).format(DateUtils.parseDate(createdAt,
                        TimeZone.getDefault()));
            } catch (final ParseException e) {
                return createdAt;
            }
        }
    }

    /**
     * Stores the fetched orders in the {@code orders} table, keyed by {@code uuid}.
     */
    public static final class OrdersRefreshCallback extends
            AbstractRetryingRefreshCallback<Parcelable> {

        /**
         * Used by the framework.
         */
        public static final Parcelable.Creator<OrdersRefreshCallback> CREATOR =
                createCreator(OrdersRefreshCallback.class);

        /**
         * @param request the request.
         * @param callbackTag the worker's tag.
         */
        public OrdersRefreshCallback(@NonNull final AbstractRequest request,
                @NonNull final String callbackTag) {
            super(request, callbackTag, false);
        }

        /**
         * @param source the parcel.
         */
        public OrdersRefreshCallback(@NonNull final Parcel source) {
            super(source);
        }

        @Override
        public Parcelable parseResponse(@NonNull final Context context,
                @NonNull final LevelUpResponse response) throws JSONException {
            final Uri uri = OrderContract.getContentUri(context);
            for (final Order order : new OrderJsonFactory().fromList(new JSONArray(response.body))) {
                ProviderSelectionBuilder.insertOrUpdate(context, uri,
                        OrderContract.toContentValues(order), "uuid");
            }
            return null;
        }
    }
}
