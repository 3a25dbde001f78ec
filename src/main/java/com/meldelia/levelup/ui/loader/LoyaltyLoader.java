/*
 * Reads one merchant's loyalty row through the ContentCursorLoader base, which queries off the
 * main thread, closes the cursor and reloads when the loyalties URI changes. The row's columns map
 * onto a Loyalty, and the money columns become MonetaryValue objects through the money helper.
 */
package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.storage.provider.LoyaltiesColumns;

/**
 * Loads the stored {@link Loyalty} of a merchant, and loads it again when it changes; null until
 * one is stored.
 */
public final class LoyaltyLoader extends ContentCursorLoader<Loyalty> {

    /**
     * @param context the context.
     * @param merchantId the merchant.
     */
    public LoyaltyLoader(@NonNull final Context context, final long merchantId) {
        // The merchant id is passed as a string selection argument instead of being joined into
        // the selection text.
        super(context, LoyaltiesColumns.getLoyaltiesUri(context), "merchant_id = ?",
                new String[] { Long.toString(merchantId) }, null);
    }

    @Nullable
    @Override
    protected Loyalty readCursor(@NonNull final Cursor cursor) {
        // A merchant with no stored row yet gives null, the same result getDefaultResult gives for
        // a null cursor.
        if (!cursor.moveToFirst()) {
            return null;
        }
        // loyalty_enabled is stored as an integer, and any nonzero value counts as true.
        return new Loyalty(cursor.getLong(cursor.getColumnIndexOrThrow("merchant_id")),
                0 != cursor.getInt(cursor.getColumnIndexOrThrow("loyalty_enabled")),
                cursor.getInt(cursor.getColumnIndexOrThrow("orders_count")),
                cursor.getInt(cursor.getColumnIndexOrThrow("progress_percentage")),
                money(cursor, "potential_credit_amount"), money(cursor, "savings_amount"),
                money(cursor, "merchant_spend_amount"), money(cursor, "spend_remaining_amount"),
                money(cursor, "total_volume_amount"), money(cursor, "merchant_earn_amount"));
    }

    @Nullable
    @Override
    protected Loyalty getDefaultResult() {
        return null;
    }

    @Nullable
    private static MonetaryValue money(@NonNull final Cursor cursor, @NonNull final String column) {
        final int index = cursor.getColumnIndexOrThrow(column);
        // A NULL column stays null instead of becoming an amount of 0; for example a stored 250
        // becomes new MonetaryValue(250).
        return cursor.isNull(index) ? null : new MonetaryValue(cursor.getLong(index));
    }
}
