/*
 * Turns a viewable-order response body into a ViewableOrder by passing it, with the wrapper key,
 * to ModelGson.fromWrapped.
 */
package com.meldelia.levelup.core.net.response.parser;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.factory.json.ModelGson;
import com.meldelia.levelup.core.model.orderahead.ViewableOrder;

/**
 * Reads a {@link ViewableOrder} from {@code {"viewable_order": {...}}}.
 */
public final class ViewableOrderResponseParser implements ResponseParser<ViewableOrder> {

    @NonNull
    @Override
    public ViewableOrder parse(@NonNull final String body) {
        // There is no try block, so parse errors from fromWrapped propagate unchanged.
        return ModelGson.fromWrapped(body, "viewable_order", ViewableOrder.class);
    }
}
