/*
 * Reads one order through the ContentCursorLoader base, which queries the orders URI off the main
 * thread with the caller's selection, closes the cursor and reloads when the URI changes. Only the
 * first matching row is read. Its columns map by position onto the Order constructor through three
 * helpers: one for text, one for nullable longs and one for money built on those longs.
 */
package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.Order;
import com.meldelia.levelup.core.storage.provider.OrderContract;

/**
 * Loads the first stored order that a selection picks from the {@code orders} table, or null,
 * and loads again when the table changes.
 */
public final class OrderLoader extends ContentCursorLoader<Order> {

    /**
     * @param context the context.
     * @param selection the selection, with {@code ?} for each argument.
     * @param selectionArgs the selection's arguments.
     */
    public OrderLoader(@NonNull final Context context, @Nullable final String selection,
            @Nullable final String[] selectionArgs) {
        // No sort order is given, so when several rows match, which one is returned depends on the
        // provider's order.
        super(context, OrderContract.getContentUri(context), selection, selectionArgs, null);
    }

    @Nullable
    @Override
    protected Order readCursor(@NonNull final Cursor cursor) {
        // No matching row gives null, the same result as a null cursor.
        return cursor.moveToFirst() ? read(cursor) : null;
    }

    @Nullable
    @Override
    protected Order getDefaultResult() {
        return null;
    }

    @NonNull
    private static Order read(@NonNull final Cursor cursor) {
        // Arguments are positional, so their order must match the Order constructor exactly. Each
        // column lookup throws if that column is absent from the cursor.
        return new Order(string(cursor, "uuid"), money(cursor, "balance_amount"),
                string(cursor, "bundle_closed_at"), string(cursor, "bundle_descriptor"),
                money(cursor, "contribution_amount"), string(cursor, "contribution_target_name"),
                string(cursor, "created_at"), money(cursor, "credit_applied_amount"),
                money(cursor, "credit_earned_amount"), money(cursor, "display_balance_amount"),
                string(cursor, "location_extended_address"), string(cursor, "location_locality"),
                string(cursor, "location_name"), string(cursor, "location_postal_code"),
                string(cursor, "location_region"), string(cursor, "location_street_address"),
                number(cursor, "location_id"), string(cursor, "merchant_name"),
                number(cursor, "merchant_id"), string(cursor, "refunded_at"),
                money(cursor, "requested_spend_amount"), money(cursor, "requested_total_amount"),
                money(cursor, "spend_amount"), money(cursor, "tip_amount"),
                money(cursor, "total_amount"), string(cursor, "transacted_at"));
    }

    @Nullable
    private static String string(@NonNull final Cursor cursor, @NonNull final String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    @Nullable
    private static Long number(@NonNull final Cursor cursor, @NonNull final String column) {
        final int index = cursor.getColumnIndexOrThrow(column);
        // isNull is checked first because getLong cannot tell a NULL column from a real value, and
        // a missing location or merchant id must stay null.
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    @Nullable
    private static MonetaryValue money(@NonNull final Cursor cursor, @NonNull final String column) {
        final Long amount = number(cursor, column);
        // A NULL amount stays null instead of becoming zero money; for example a tip_amount of 150
        // becomes new MonetaryValue(150).
        return null == amount ? null : new MonetaryValue(amount);
    }
}
