package com.meldelia.levelup.core.model.factory.json.orderahead;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.factory.json.ModelGson;
import com.meldelia.levelup.core.model.orderahead.SuggestedOrder;

import java.util.List;

/**
 * Reads a JSON array of {@code {"suggested_order": {...}}} objects.
 */
public final class SuggestedOrderJsonFactory {

    /**
     * @param json the response body.
     * @return the suggested orders, in the array's order.
     * @throws com.google.gson.JsonParseException if the body is no such array.
     */
    @NonNull
    public List<SuggestedOrder> fromList(@NonNull final String json) {
        return ModelGson.fromWrappedList(json, "suggested_order", SuggestedOrder.class);
    }
}
