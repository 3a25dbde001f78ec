/*
 * Builds the JSON request body for a gift card value order. The merchant id, the recipient's name,
 * email and message, and the amount go into an inner object, which is wrapped under
 * gift_card_value_order and passed to JsonElementRequestBody.
 */
package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.meldelia.levelup.core.model.GiftCardValueOrder;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.RequestBody;

/**
 * Writes a {@link GiftCardValueOrder} as {@code {"gift_card_value_order": {"merchant_id",
 * "recipient_name", "recipient_email", "recipient_message", "value_amount"}}}.
 */
public final class GiftCardOrderJsonFactory {

    /**
     * @param order the order.
     * @return the request body.
     */
    @NonNull
    public RequestBody toRequestSerializer(@NonNull final GiftCardValueOrder order) {
        final JsonObject object = new JsonObject();
        object.addProperty("merchant_id", order.getMerchantId());
        object.addProperty("recipient_name", order.getRecipientName());
        object.addProperty("recipient_email", order.getRecipientEmail());
        object.addProperty("recipient_message", order.getRecipientMessage());
        // The amount is sent as the MonetaryValue's bare amount, so a value holding 500 is written
        // as 500. A null getValueAmount throws here.
        object.addProperty("value_amount", order.getValueAmount().getAmount());
        final JsonObject wrapper = new JsonObject();
        wrapper.add("gift_card_value_order", object);
        return new JsonElementRequestBody(wrapper);
    }
}
