package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.LocationCredit;
import com.meldelia.levelup.core.model.MonetaryValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a {@link LocationCredit} from {@code {"location_credit": {"total_amount": cents}}}.
 */
public final class LocationCreditJsonFactory {

    /**
     * @param json the outer object, holding {@code location_credit}.
     * @return the credit.
     * @throws JSONException if {@code location_credit} or its {@code total_amount} is missing.
     */
    @NonNull
    public LocationCredit from(@NonNull final JSONObject json) throws JSONException {
        return new LocationCredit(new MonetaryValue(
                json.getJSONObject("location_credit").getLong("total_amount")));
    }
}
