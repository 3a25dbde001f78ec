package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.Loyalty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a {@link Loyalty} from {@code {"loyalty": {...}}}.
 */
public final class LoyaltyJsonFactory {

    /**
     * @param json the wrapped loyalty.
     * @return the loyalty.
     * @throws JSONException if the object holds no loyalty.
     */
    @NonNull
    public Loyalty from(@NonNull final JSONObject json) throws JSONException {
        if (!json.has("loyalty")) {
            throw new JSONException("Expected loyalty");
        }
        return ModelGson.fromWrapped(json.toString(), "loyalty", Loyalty.class);
    }
}
