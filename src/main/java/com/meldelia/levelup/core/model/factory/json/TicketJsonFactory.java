package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.meldelia.levelup.core.model.Ticket;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.RequestBody;

/**
 * Writes a {@link Ticket} as {@code {"ticket": {"body", "category"}}}.
 */
public final class TicketJsonFactory {

    /**
     * @param ticket the ticket.
     * @return the request body.
     */
    @NonNull
    public RequestBody toRequestSerializer(@NonNull final Ticket ticket) {
        final JsonObject object = new JsonObject();
        object.addProperty("body", ticket.getBody());
        object.addProperty("category", ticket.getCategory());
        final JsonObject wrapper = new JsonObject();
        wrapper.add("ticket", object);
        return new JsonElementRequestBody(wrapper);
    }
}
