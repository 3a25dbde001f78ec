package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.Claim;
import com.meldelia.levelup.core.model.MonetaryValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a {@link Claim} from {@code {"claim": {"campaign_id": .., "value_amount": ..}}} (cents).
 */
public final class ClaimJsonFactory {

    /**
     * @param json the outer object, holding {@code claim}.
     * @return the claim.
     * @throws JSONException if {@code claim} or its {@code campaign_id} is missing.
     */
    @NonNull
    public Claim from(@NonNull final JSONObject json) throws JSONException {
        final JSONObject claim = json.getJSONObject("claim");
        return new Claim(claim.getLong("campaign_id"), claim.isNull("value_amount") ? null
                : new MonetaryValue(claim.getLong("value_amount")));
    }
}
