package com.meldelia.levelup.core.model;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * A list of {@link Order}s, newest first as the API sends them.
 */
public final class OrdersList extends ParcelableArrayList<Order> {

    private static final long serialVersionUID = 1L;

    /**
     * Parcelable creator.
     */
    public static final Creator<OrdersList> CREATOR =
            creator(OrdersList.class, Order.CREATOR, OrdersList::new);

    /**
     * An empty list.
     */
    public OrdersList() {
        super();
    }

    /**
     * @param orders the orders.
     */
    public OrdersList(@NonNull final List<Order> orders) {
        super(orders);
    }
}
