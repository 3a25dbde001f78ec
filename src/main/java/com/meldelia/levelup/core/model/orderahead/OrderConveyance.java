package com.meldelia.levelup.core.model.orderahead;

/**
 * How an order-ahead order reaches the customer.
 */
public final class OrderConveyance {

    /**
     * The fulfillment types, stored by name in {@code fulfillment_type}.
     */
    public enum FulfillmentType {
        PICKUP,
        DELIVERY
    }

    private OrderConveyance() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }
}
