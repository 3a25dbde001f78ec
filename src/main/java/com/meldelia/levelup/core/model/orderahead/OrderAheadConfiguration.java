package com.meldelia.levelup.core.model.orderahead;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.MonetaryValue;

import java.util.Date;

import lombok.Data;

/**
 * The order-ahead choices kept between screens: the row of {@code order_ahead_configurations}.
 * The constructor takes the fields in declaration order; only the fulfillment type is required.
 */
@Data
public final class OrderAheadConfiguration {

    /**
     * The location whose menu the cart was filled from; null or -1 for none.
     */
    private final Long cartLocationId;

    /**
     * The delivery address of the cart; null or -1 for none.
     */
    private final Long deliveryAddressId;

    @lombok.NonNull
    private final OrderConveyance.FulfillmentType fulfillmentType;

    /**
     * When an item was last added to the cart, in milliseconds; may be null.
     */
    private final Long lastCartAddAt;

    private final Long lastDeliveryAddressId;

    private final Long lastPickupLocationId;

    private final String menuUrl;

    /**
     * The chosen ready time ({@code selected_ready_time}); null for as soon as possible.
     */
    private final Date selectedReadyDate;

    private final String specialInstructions;

    /**
     * A tip in money ({@code tip_dollars}); null when the tip is a percentage.
     */
    private final MonetaryValue tipDollars;

    private final int tipPercent;

    /**
     * @return true for a pickup order.
     */
    public boolean isPickupOrder() {
        return OrderConveyance.FulfillmentType.PICKUP == fulfillmentType;
    }

    /**
     * @return true for a delivery order.
     */
    public boolean isDeliveryOrder() {
        return OrderConveyance.FulfillmentType.DELIVERY == fulfillmentType;
    }

    /**
     * @param date the date to compare with.
     * @return true if a ready time is selected and it is before {@code date}.
     */
    public boolean isReadyTimeBefore(@NonNull final Date date) {
        return null != selectedReadyDate && selectedReadyDate.before(date);
    }
}
