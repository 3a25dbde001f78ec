package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.orderahead.OrderAheadConfiguration;

import java.util.Date;

/**
 * Maps an {@link OrderAheadConfiguration} to the row of the {@code order_ahead_configurations}
 * table.
 */
public final class OrderAheadConfigurationMapper {

    /**
     * @param configuration the configuration.
     * @return the values of its row. {@code fulfillment_type} holds the enum name,
     *         {@code selected_ready_time} the time in milliseconds since the epoch and
     *         {@code tip_dollars} the amount in minor units; absent values are null.
     */
    @NonNull
    public static ContentValues toContentValues(
            @NonNull final OrderAheadConfiguration configuration) {
        final ContentValues values = new ContentValues(11);
        values.put("cart_location_id", configuration.getCartLocationId());
        values.put("delivery_address_id", configuration.getDeliveryAddressId());
        values.put("fulfillment_type", configuration.getFulfillmentType().name());
        values.put("last_cart_add_at", configuration.getLastCartAddAt());
        values.put("last_delivery_address_id", configuration.getLastDeliveryAddressId());
        values.put("last_pickup_location_id", configuration.getLastPickupLocationId());
        values.put("menu_url", configuration.getMenuUrl());

        final Date readyDate = configuration.getSelectedReadyDate();
        values.put("selected_ready_time", null == readyDate ? null : readyDate.getTime());

        final MonetaryValue tipDollars = configuration.getTipDollars();
        values.put("tip_dollars", null == tipDollars ? null : tipDollars.getAmount());

        values.put("tip_percent", configuration.getTipPercent());
        values.put("special_instructions", configuration.getSpecialInstructions());
        return values;
    }

    private OrderAheadConfigurationMapper() {
        throw new UnsupportedOperationException();
    }
}
