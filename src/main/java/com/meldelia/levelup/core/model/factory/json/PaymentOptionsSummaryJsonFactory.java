/*
 * Parses a response body into a PaymentOptionsSummary, turning the options array into enum values
 * and the amounts into cents-based MonetaryValues. Every parse failure, including an unknown
 * option name, leaves as an unchecked Gson JsonParseException.
 */
package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.google.gson.JsonParseException;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.PaymentOptionsSummary;
import com.meldelia.levelup.core.model.PaymentPreferenceType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a {@link PaymentOptionsSummary} from {@code {"payment_options_summary": {...}}}:
 * {@code options} holds lowercase {@link PaymentPreferenceType} names, amounts are in cents.
 */
public final class PaymentOptionsSummaryJsonFactory {

    /**
     * @param json the response body.
     * @return the summary.
     * @throws JsonParseException if the body holds no summary or an unknown option.
     */
    @NonNull
    public PaymentOptionsSummary from(@NonNull final String json) {
        try {
            final JSONObject summary =
                    new JSONObject(json).getJSONObject("payment_options_summary");
            final JSONArray names = summary.getJSONArray("options");
            // Presized to the array length; the list keeps the array's order.
            final List<PaymentPreferenceType> options =
                    new ArrayList<PaymentPreferenceType>(names.length());
            for (int i = 0; i < names.length(); i++) {
                // Each name is upper-cased with Locale.US before valueOf, so the lowercase wire
                // names match the constants regardless of device locale.
                options.add(PaymentPreferenceType.valueOf(
                        names.getString(i).toUpperCase(Locale.US)));
            }
            // optInt gives 0 when monthly_billing_day is missing or not a number, while a missing
            // amount becomes null.
            return new PaymentOptionsSummary(options, summary.optInt("monthly_billing_day"),
                    optMoney(summary, "max_credit_limit_amount"),
                    optMoney(summary, "preload_value_amount"),
                    optMoney(summary, "preload_reload_threshold_amount"));
        } catch (final JSONException | IllegalArgumentException e) {
            // IllegalArgumentException from valueOf is caught together with JSONException, so
            // callers handle one exception type.
            throw new JsonParseException(e);
        }
    }

    private static MonetaryValue optMoney(@NonNull final JSONObject json,
            @NonNull final String key) throws JSONException {
        return json.isNull(key) ? null : new MonetaryValue(json.getLong(key));
    }
}
