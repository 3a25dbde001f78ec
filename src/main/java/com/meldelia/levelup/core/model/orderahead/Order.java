package com.meldelia.levelup.core.model.orderahead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * An order-ahead order as it is submitted: where and how it is fulfilled, the tip, the ready time,
 * the instructions and the cart lines. Built by
 * {@link OrderAheadConfiguration#getOrder(List)}; equal orders need not be submitted again.
 */
@Data
public final class Order {

    /**
     * The location that prepares the order.
     */
    private final long locationId;

    @NonNull
    private final OrderConveyance.FulfillmentType fulfillmentType;

    /**
     * The delivery address; null for a pickup order.
     */
    @Nullable
    private final Long userAddressId;

    private final int tipPercent;

    /**
     * A tip in money; null when the tip is a percentage.
     */
    @Nullable
    private final MonetaryValue tipAmount;

    /**
     * The requested ready time; null for as soon as possible.
     */
    @Nullable
    private final Date readyAt;

    @Nullable
    private final String specialInstructions;

    @NonNull
    private final List<OrderAheadCartItem> items;

    /**
     * @return a copy of the cart lines.
     */
    @NonNull
    public List<OrderAheadCartItem> getItems() {
        return new ArrayList<OrderAheadCartItem>(items);
    }
}
