package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.factory.json.PaymentMethodJsonFactory;
import com.meldelia.levelup.core.model.paymentmethod.AbstractPaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * The URI and the row of the {@code payment_methods} table, which holds the user's one payment
 * method.
 */
public final class PaymentMethodsColumns {

    /**
     * @param context the context.
     * @return the URI of the {@code payment_methods} table.
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("payment_methods")
                .build();
    }

    /**
     * @param paymentMethod the payment method.
     * @return the values of its row: the keys of {@link PaymentMethodJsonFactory#toJson}, with
     *         {@code metadata} as a JSON object in UTF-8 and absent values null.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull final AbstractPaymentMethod paymentMethod) {
        final ContentValues values = new ContentValues();
        try {
            final JSONObject json = new PaymentMethodJsonFactory().toJson(paymentMethod);
            for (final Iterator<String> keys = json.keys(); keys.hasNext();) {
                final String key = keys.next();
                final Object value = json.get(key);
                if (value instanceof JSONObject) {
                    values.put(key, value.toString().getBytes(StandardCharsets.UTF_8));
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value);
                } else if (value instanceof Number) {
                    values.put(key, ((Number) value).longValue());
                } else {
                    values.put(key, value.toString());
                }
            }
        } catch (final JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return values;
    }

    private PaymentMethodsColumns() {
        throw new UnsupportedOperationException();
    }
}
