package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.CreditCard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a {@link CreditCard} from {@code {"credit_card": {...}}}; keys are the
 * {@code credit_cards} column names.
 */
public final class CreditCardJsonFactory {

    /**
     * @param json the outer object, holding {@code credit_card}.
     * @return the card.
     * @throws JSONException if {@code credit_card} or its {@code id} is missing.
     */
    @NonNull
    public CreditCard from(@NonNull final JSONObject json) throws JSONException {
        final JSONObject card = json.getJSONObject("credit_card");
        return new CreditCard(card.getLong("id"), optString(card, "type"),
                optString(card, "description"), optString(card, "last_4"),
                optString(card, "expiration_month"), optString(card, "expiration_year"),
                card.optBoolean("promoted"));
    }

    private static String optString(@NonNull final JSONObject json, @NonNull final String key)
            throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }
}
