package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.PaymentToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a {@link PaymentToken} from {@code {"payment_token": {...}}}; the keys are the
 * {@code payment_tokens} column names.
 */
public final class PaymentTokenJsonFactory {

    /**
     * @param json the outer object, holding {@code payment_token}.
     * @return the payment token.
     * @throws JSONException if {@code payment_token}, its {@code id} or its {@code data} is
     *         missing.
     */
    @NonNull
    public PaymentToken from(@NonNull final JSONObject json) throws JSONException {
        final JSONObject token = json.getJSONObject("payment_token");
        return new PaymentToken(token.getLong("id"), token.getString("data"),
                token.isNull("action") ? null : token.getString("action"),
                token.isNull("message") ? null : token.getString("message"));
    }
}
