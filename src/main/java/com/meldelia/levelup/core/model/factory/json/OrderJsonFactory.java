package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads {@link Order}s from {@code {"order": {...}}}; keys are the {@code orders} column names.
 */
public final class OrderJsonFactory {

    /**
     * @param json the outer object, holding {@code order}.
     * @return the order.
     * @throws JSONException if {@code order}, its {@code uuid} or {@code created_at} is missing.
     */
    @NonNull
    public Order from(@NonNull final JSONObject json) throws JSONException {
        final JSONObject order = json.getJSONObject("order");
        return new Order(order.getString("uuid"), optMoney(order, "balance_amount"),
                optString(order, "bundle_closed_at"), optString(order, "bundle_descriptor"),
                optMoney(order, "contribution_amount"),
                optString(order, "contribution_target_name"), order.getString("created_at"),
                optMoney(order, "credit_applied_amount"), optMoney(order, "credit_earned_amount"),
                optMoney(order, "display_balance_amount"),
                optString(order, "location_extended_address"),
                optString(order, "location_locality"), optString(order, "location_name"),
                optString(order, "location_postal_code"), optString(order, "location_region"),
                optString(order, "location_street_address"), optLong(order, "location_id"),
                optString(order, "merchant_name"), optLong(order, "merchant_id"),
                optString(order, "refunded_at"), optMoney(order, "requested_spend_amount"),
                optMoney(order, "requested_total_amount"), optMoney(order, "spend_amount"),
                optMoney(order, "tip_amount"), optMoney(order, "total_amount"),
                optString(order, "transacted_at"));
    }

    /**
     * @param json an array of {@code {"order": {...}}} objects.
     * @return the orders, in the array's order.
     * @throws JSONException if an element is no order.
     */
    @NonNull
    public List<Order> fromList(@NonNull final JSONArray json) throws JSONException {
        final List<Order> orders = new ArrayList<Order>(json.length());
        for (int i = 0; i < json.length(); i++) {
            orders.add(from(json.getJSONObject(i)));
        }
        return orders;
    }

    @Nullable
    private static String optString(@NonNull final JSONObject json, @NonNull final String key)
            throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    @Nullable
    private static Long optLong(@NonNull final JSONObject json, @NonNull final String key)
            throws JSONException {
        return json.isNull(key) ? null : json.getLong(key);
    }

    @Nullable
    private static MonetaryValue optMoney(@NonNull final JSONObject json,
            @NonNull final String key) throws JSONException {
        return json.isNull(key) ? null : new MonetaryValue(json.getLong(key));
    }
}
