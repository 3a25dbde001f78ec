package com.meldelia.levelup.core.model.factory.cursor;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.factory.json.PaymentMethodJsonFactory;
import com.meldelia.levelup.core.model.paymentmethod.AbstractPaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the payment method from the current row of a {@code payment_methods} cursor, as written
 * by {@link com.meldelia.levelup.core.storage.provider.PaymentMethodsColumns#toContentValues}.
 */
public final class PaymentMethodCursorFactory {

    /**
     * The columns that hold the method; {@code metadata} holds JSON in UTF-8.
     */
    private static final String[] COLUMNS = { "type", "description", "force_two_touch_in_store",
            "payment_preference_type", "monthly_billing_day", "monthly_transaction_limit_amount",
            "preload_value_amount", "preload_reload_threshold_amount" };

    /**
     * @param cursor a cursor on a {@code payment_methods} row.
     * @return the payment method.
     * @throws IllegalStateException if the row cannot be read as a payment method.
     */
    @NonNull
    public AbstractPaymentMethod from(@NonNull final Cursor cursor) {
        try {
            final JSONObject method = new JSONObject();
            for (final String column : COLUMNS) {
                final int index = cursor.getColumnIndexOrThrow(column);
                if (cursor.isNull(index)) {
                    continue;
                }
                switch (cursor.getType(index)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        method.put(column, cursor.getLong(index));
                        break;
                    default:
                        method.put(column, cursor.getString(index));
                        break;
                }
            }
            // Booleans are stored as integers.
            method.put("force_two_touch_in_store", 0 != method.optLong("force_two_touch_in_store"));
            method.put("metadata", new JSONObject(new String(
                    cursor.getBlob(cursor.getColumnIndexOrThrow("metadata")),
                    StandardCharsets.UTF_8)));
            return new PaymentMethodJsonFactory().from(
                    new JSONObject().put("payment_method", method));
        } catch (final JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
