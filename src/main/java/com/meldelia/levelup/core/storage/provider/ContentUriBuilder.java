package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The URI and the rows of the {@code users} table.
 */
public final class ContentUriBuilder {

    /**
     * @param context the context.
     * @return the URI of the {@code users} table.
     */
    @NonNull
    public static Uri getUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("users").build();
    }

    /**
     * @param user the user.
     * @return the values of the user's row. {@code custom_attributes} holds the attributes as a
     *         JSON object in UTF-8 (see {@link #readCustomAttributes(byte[])}), {@code gender} the
     *         enum name, and the {@code _amount} columns amounts in minor units; absent values are
     *         null.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull final User user) {
        final ContentValues values = new ContentValues(15);
        values.put("id", user.getId());
        values.put("born_at", user.getBornAt());
        values.put("connected_to_facebook", user.isConnectedToFacebook());
        values.put("custom_attributes", new JSONObject(user.getCustomAttributes()).toString()
                .getBytes(StandardCharsets.UTF_8));
        values.put("debit_card_only", user.isDebitCardOnly());
        values.put("email", user.getEmail());
        values.put("first_name", user.getFirstName());
        values.put("gender", null == user.getGender() ? null : user.getGender().name());
        values.put("last_name", user.getLastName());
        values.put("merchants_visited_count", user.getMerchantsVisitedCount());
        values.put("order_count", user.getOrderCount());
        values.put("phone", user.getPhone());
        values.put("terms_accepted_at", user.getTermsAcceptedAt());
        values.put("global_credit_amount", toMinorUnits(user.getGlobalCreditAmount()));
        values.put("total_savings_amount", toMinorUnits(user.getTotalSavingsAmount()));
        return values;
    }

    /**
     * Reads a {@code custom_attributes} column as written by {@link #toContentValues(User)}.
     *
     * @param blob the column value.
     * @return the attributes, or null for a null column or one that is no JSON object.
     */
    @Nullable
    public static Map<String, String> readCustomAttributes(@Nullable final byte[] blob) {
        if (null == blob) {
            return null;
        }

        try {
            final JSONObject json = new JSONObject(new String(blob, StandardCharsets.UTF_8));
            final Map<String, String> attributes = new HashMap<String, String>();
            final Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                final String key = keys.next();
                attributes.put(key, json.isNull(key) ? null : json.getString(key));
            }

            return attributes;
        } catch (final JSONException e) {
            return null;
        }
    }

    @Nullable
    private static Long toMinorUnits(final MonetaryValue value) {
        return null == value ? null : value.getAmount();
    }

    private ContentUriBuilder() {
        throw new UnsupportedOperationException();
    }
}
