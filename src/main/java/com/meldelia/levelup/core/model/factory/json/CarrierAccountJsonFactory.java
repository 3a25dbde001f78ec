package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.google.gson.JsonParseException;
import com.meldelia.levelup.core.model.CarrierAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a {@link CarrierAccount} from {@code {"carrier_account": {"id": ..., "ev_url": ...}}}.
 */
public final class CarrierAccountJsonFactory {

    /**
     * @param json the response body.
     * @return the carrier account.
     * @throws JsonParseException if the body holds no carrier account.
     */
    @NonNull
    public CarrierAccount from(@NonNull final String json) {
        try {
            final JSONObject account = new JSONObject(json).getJSONObject("carrier_account");
            return new CarrierAccount(account.getLong("id"),
                    account.isNull("ev_url") ? null : account.getString("ev_url"));
        } catch (final JSONException e) {
            throw new JsonParseException(e);
        }
    }
}
