/*
 * Converts a PaymentPreference between its wrapped JSON form and the model: from parses the
 * response with org.json, and toRequestSerializer builds a Gson tree and wraps it as a
 * RequestBody. Both use the same three keys, with the preload amount as a cents number or null.
 */
package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.PaymentPreference;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes a {@link PaymentPreference} as {@code {"payment_preference":
 * {"force_two_touch_in_store": .., "preload": .., "preload_value_amount": ..}}} (cents).
 */
public final class PaymentPreferenceJsonFactory {

    /**
     * @param json the response body.
     * @return the preference.
     * @throws JsonParseException if the body holds no preference.
     */
    @NonNull
    public PaymentPreference from(@NonNull final String json) {
        try {
            final JSONObject preference =
                    new JSONObject(json).getJSONObject("payment_preference");
            // getBoolean makes both flags required, and a missing one becomes a JsonParseException
            // through the catch; only the amount may be missing or null.
            return new PaymentPreference(preference.getBoolean("force_two_touch_in_store"),
                    preference.getBoolean("preload"),
                    preference.isNull("preload_value_amount") ? null
                            : new MonetaryValue(preference.getLong("preload_value_amount")));
        } catch (final JSONException e) {
            throw new JsonParseException(e);
        }
    }

    /**
     * @param preference the preference.
     * @return the request body holding it.
     */
    @NonNull
    public RequestBody toRequestSerializer(@NonNull final PaymentPreference preference) {
        final JsonObject object = new JsonObject();
        object.addProperty("force_two_touch_in_store", preference.isForceTwoTouchInStore());
        object.addProperty("preload", preference.isPreload());
        // A null amount is written as an explicit JSON null through addProperty rather than left
        // out, and from reads that back as null.
        object.addProperty("preload_value_amount", null == preference.getPreloadValueAmount()
                ? null : preference.getPreloadValueAmount().getAmount());
        final JsonObject wrapper = new JsonObject();
        // The wrapper gives the same payment_preference envelope that from expects.
        wrapper.add("payment_preference", object);
        return new JsonElementRequestBody(wrapper);
    }
}
