/*
 * Builds the content URI of the loyalties table under the provider's base URI and turns a Loyalty
 * into the ContentValues of its row. The six money fields pass through toMinorUnits, so each
 * amount column holds the MonetaryValue's long amount, or null when the loyalty has none. The
 * other four columns are copied as the getters return them.
 */
package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.core.model.MonetaryValue;

/**
 * The {@code loyalties} table: one row per merchant, keyed by {@code merchant_id}.
 */
public final class LoyaltiesColumns {

    /**
     * @param context the context.
     * @return the URI of the loyalties table.
     */
    @NonNull
    public static Uri getLoyaltiesUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("loyalties").build();
    }

    /**
     * @param loyalty the loyalty.
     * @return its row.
     */
    @NonNull
    public static ContentValues buildLoyaltyValues(@NonNull final Loyalty loyalty) {
        // Exactly ten keys are put below, so this initial capacity fits them all.
        final ContentValues values = new ContentValues(10);
        values.put("merchant_id", loyalty.getMerchantId());
        values.put("loyalty_enabled", loyalty.isLoyaltyEnabled());
        values.put("orders_count", loyalty.getOrdersCount());
        values.put("progress_percentage", loyalty.getProgressPercentage());
        // The column names differ from the getter names here: getWillEarn fills
        // merchant_earn_amount and getShouldSpend fills merchant_spend_amount.
        values.put("merchant_earn_amount", toMinorUnits(loyalty.getWillEarn()));
        values.put("merchant_spend_amount", toMinorUnits(loyalty.getShouldSpend()));
        values.put("potential_credit_amount", toMinorUnits(loyalty.getPotentialCredit()));
        values.put("savings_amount", toMinorUnits(loyalty.getSavings()));
        values.put("spend_remaining_amount", toMinorUnits(loyalty.getSpendRemaining()));
        values.put("total_volume_amount", toMinorUnits(loyalty.getTotalVolume()));
        return values;
    }

    @Nullable
    private static Long toMinorUnits(@Nullable final MonetaryValue value) {
        // A missing amount is written as SQL null, not 0, so a zero balance can still be told
        // apart from an absent one.
        return null == value ? null : value.getAmount();
    }

    private LoyaltiesColumns() {
        // Throwing here stops even a reflective call from creating an instance of this static-only
        // holder.
        throw new UnsupportedOperationException();
    }
}
