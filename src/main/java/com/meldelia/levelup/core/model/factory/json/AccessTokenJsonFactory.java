package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an {@link AccessToken} from
 * {@code {"access_token": {"token": "...", "user_id": 1, "merchant_id": null}}}.
 */
public final class AccessTokenJsonFactory {

    /**
     * @param json the outer object, holding {@code access_token}.
     * @return the access token.
     * @throws JSONException if {@code access_token} or its {@code token} is missing.
     */
    @NonNull
    public AccessToken from(@NonNull final JSONObject json) throws JSONException {
        final JSONObject token = json.getJSONObject("access_token");
        return new AccessToken(token.getString("token"),
                token.isNull("user_id") ? null : Long.valueOf(token.getLong("user_id")),
                token.isNull("merchant_id") ? null : Long.valueOf(token.getLong("merchant_id")));
    }
}
