/*
 * Turns an order-status response body into an OrderStatus with one call to ModelGson, which is
 * given the body and its JSON wrapper key.
 */
package com.meldelia.levelup.core.net.response.parser;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.factory.json.ModelGson;
import com.meldelia.levelup.core.model.orderahead.OrderStatus;

/**
 * Reads an {@link OrderStatus} from {@code {"order_status": {"order_url": ...}}}.
 */
public final class OrderStatusResponseParser implements ResponseParser<OrderStatus> {

    @NonNull
    @Override
    public OrderStatus parse(@NonNull final String body) {
        // Nothing is caught here, so any exception from fromWrapped reaches the caller.
        return ModelGson.fromWrapped(body, "order_status", OrderStatus.class);
    }
}
