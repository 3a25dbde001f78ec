package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The URI and the rows of the {@code order_ahead_cart_items} table; {@code _id} is the key of a
 * line.
 */
public final class CartItemContract {

    /**
     * @param context the context.
     * @return the URI of the {@code order_ahead_cart_items} table.
     */
    @NonNull
    public static Uri contentUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon()
                .appendPath("order_ahead_cart_items").build();
    }

    /**
     * @param item the cart line.
     * @return the values of its row, without {@code _id}. {@code option_ids} holds the ids as a
     *         JSON array in UTF-8 and {@code amount} the line total in minor units.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull final OrderAheadCartItem item) {
        final ContentValues values = new ContentValues(7);
        values.put("amount", item.getAmount().getAmount());
        values.put("description", item.getDescription());
        values.put("menu_item_id", item.getMenuItemId());
        values.put("name", item.getName());
        values.put("option_ids", new JSONArray(item.getOptionIds()).toString()
                .getBytes(StandardCharsets.UTF_8));
        values.put("quantity", item.getQuantity());
        values.put("special_instructions", item.getSpecialInstructions());
        return values;
    }

    /**
     * Reads the cart line at the cursor's current row, as written by
     * {@link #toContentValues(OrderAheadCartItem)}.
     *
     * @param cursor the cursor, on a row of the table.
     * @return the cart line, with its row id.
     */
    @NonNull
    public static OrderAheadCartItem fromCursor(@NonNull final Cursor cursor) {
        final List<Long> optionIds = new ArrayList<Long>();
        try {
            final JSONArray array = new JSONArray(new String(
                    cursor.getBlob(cursor.getColumnIndexOrThrow("option_ids")),
                    StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                optionIds.add(array.getLong(i));
            }
        } catch (final JSONException e) {
            throw new IllegalStateException("Unreadable option ids", e);
        }
        return new OrderAheadCartItem(
                cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)),
                cursor.getLong(cursor.getColumnIndexOrThrow("menu_item_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getString(cursor.getColumnIndexOrThrow("description")), optionIds,
                cursor.getInt(cursor.getColumnIndexOrThrow("quantity")),
                cursor.getString(cursor.getColumnIndexOrThrow("special_instructions")),
                new MonetaryValue(cursor.getLong(cursor.getColumnIndexOrThrow("amount"))));
    }

    private CartItemContract() {
        throw new UnsupportedOperationException();
    }
}
