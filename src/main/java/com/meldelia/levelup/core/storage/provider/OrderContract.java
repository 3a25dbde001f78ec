/*
 * Gives the content URI of the orders table and flattens an Order into the ContentValues of one
 * row. Every money field passes through toMinorUnits and is stored as a long amount, or null when
 * absent. The location and merchant details are copied flat into the order row, so an order row
 * can be shown without a join. Timestamps and text are copied exactly as the Order returns them.
 */
package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.Order;

/**
 * The {@code orders} table, keyed by {@code uuid}.
 */
public final class OrderContract {

    /**
     * @param context the context.
     * @return the URI of the {@code orders} table.
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("orders").build();
    }

    /**
     * @param order the order.
     * @return the values of its row; money in minor units, absent values null.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull final Order order) {
        // Twenty-six keys are put below, so this capacity matches them exactly.
        final ContentValues values = new ContentValues(26);
        values.put("uuid", order.getUuid());
        values.put("balance_amount", toMinorUnits(order.getBalanceAmount()));
        // The timestamps, here and in created_at, refunded_at and transacted_at, are stored as the
        // getters return them, with no conversion, unlike the money columns.
        values.put("bundle_closed_at", order.getBundleClosedAt());
        values.put("bundle_descriptor", order.getBundleDescriptor());
        values.put("contribution_amount", toMinorUnits(order.getContributionAmount()));
        values.put("contribution_target_name", order.getContributionTargetName());
        values.put("created_at", order.getCreatedAt());
        values.put("credit_applied_amount", toMinorUnits(order.getCreditAppliedAmount()));
        values.put("credit_earned_amount", toMinorUnits(order.getCreditEarnedAmount()));
        // The displayed balance gets its own column beside balance_amount; neither value is
        // derived from the other here.
        values.put("display_balance_amount", toMinorUnits(order.getDisplayBalanceAmount()));
        values.put("location_extended_address", order.getLocationExtendedAddress());
        values.put("location_locality", order.getLocationLocality());
        values.put("location_name", order.getLocationName());
        values.put("location_postal_code", order.getLocationPostalCode());
        values.put("location_region", order.getLocationRegion());
        values.put("location_street_address", order.getLocationStreetAddress());
        // The column names drop the web-service part of the getter names: location_id holds
        // getLocationWebServiceId, and merchant_id holds getMerchantWebServiceId.
        values.put("location_id", order.getLocationWebServiceId());
        values.put("merchant_name", order.getMerchantName());
        values.put("merchant_id", order.getMerchantWebServiceId());
        values.put("refunded_at", order.getRefundedAt());
        values.put("requested_spend_amount", toMinorUnits(order.getRequestedSpendAmount()));
        values.put("requested_total_amount", toMinorUnits(order.getRequestedTotalAmount()));
        values.put("spend_amount", toMinorUnits(order.getSpendAmount()));
        values.put("tip_amount", toMinorUnits(order.getTipAmount()));
        values.put("total_amount", toMinorUnits(order.getTotalAmount()));
        values.put("transacted_at", order.getTransactedAt());
        return values;
    }

    @Nullable
    private static Long toMinorUnits(@Nullable final MonetaryValue value) {
        // For example, a MonetaryValue whose getAmount returns 1250 is stored as 1250, and a null
        // value stays null rather than becoming 0.
        return null == value ? null : value.getAmount();
    }

    private OrderContract() {
        // Throwing blocks instantiation, even through reflection, because this class only holds
        // static members.
        throw new UnsupportedOperationException();
    }
}
