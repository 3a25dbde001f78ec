/*
 * Builds the submit request for an order-ahead Order as a Gson tree. The order-level fields come
 * first, then each cart line becomes an object wrapped under item and collected in the items
 * array, and the whole tree is wrapped under order and handed to JsonElementRequestBody.
 */
package com.meldelia.levelup.core.model.factory.json.orderahead;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldelia.levelup.core.model.orderahead.Order;
import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.RequestBody;
import com.meldelia.levelup.core.util.DateUtils;

import java.util.Locale;

/**
 * Writes an order-ahead {@link Order} as the body of its submit request.
 */
public final class OrderJsonFactory {

    /**
     * @param order the order.
     * @return {@code {"order": {"location_id", "fulfillment_type" ("pickup" or "delivery"),
     * "user_address_id", "tip_percent", "tip_amount", "ready_at", "special_instructions",
     * "items": [{"item": {"menu_item_id", "option_ids", "quantity",
     * "special_instructions"}}]}}}; absent values are left out.
     */
    @NonNull
    public RequestBody toRequestSerializer(@NonNull final Order order) {
        final JsonObject json = new JsonObject();
        json.addProperty("location_id", order.getLocationId());
        // The enum name is lower-cased with Locale.US, so the wire value does not depend on the
        // device locale.
        json.addProperty("fulfillment_type",
                order.getFulfillmentType().name().toLowerCase(Locale.US));
        if (null != order.getUserAddressId()) {
            json.addProperty("user_address_id", order.getUserAddressId());
        }
        // tip_percent is sent in every case, even when a tip amount is also given; tip_amount is
        // in cents.
        json.addProperty("tip_percent", order.getTipPercent());
        if (null != order.getTipAmount()) {
            json.addProperty("tip_amount", order.getTipAmount().getAmount());
        }
        if (null != order.getReadyAt()) {
            json.addProperty("ready_at", DateUtils.formatDate(order.getReadyAt()));
        }
        if (null != order.getSpecialInstructions()) {
            json.addProperty("special_instructions", order.getSpecialInstructions());
        }

        final JsonArray items = new JsonArray();
        // getItems returns a copy, so the loop does not iterate the order's own list.
        for (final OrderAheadCartItem cartItem : order.getItems()) {
            final JsonObject item = new JsonObject();
            item.addProperty("menu_item_id", cartItem.getMenuItemId());
            final JsonArray optionIds = new JsonArray();
            // getOptionIds is an unmodifiable view; an empty list is still written as [].
            for (final Long optionId : cartItem.getOptionIds()) {
                optionIds.add(optionId);
            }
            item.add("option_ids", optionIds);
            item.addProperty("quantity", cartItem.getQuantity());
            if (null != cartItem.getSpecialInstructions()) {
                item.addProperty("special_instructions", cartItem.getSpecialInstructions());
            }
            // Example: a line for menu item 12 with options 3 and 4 and quantity 2 becomes
            // {"item": {"menu_item_id": 12, "option_ids": [3, 4], "quantity": 2}}.
            final JsonObject wrapper = new JsonObject();
            wrapper.add("item", item);
            items.add(wrapper);
        }
        json.add("items", items);

        final JsonObject body = new JsonObject();
        body.add("order", json);
        return new JsonElementRequestBody(body);
    }
}
