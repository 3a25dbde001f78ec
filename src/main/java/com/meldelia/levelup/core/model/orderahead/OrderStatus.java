package com.meldelia.levelup.core.model.orderahead;

import com.meldelia.levelup.core.model.RequiredField;

import lombok.Data;

/**
 * The answer to submitting or completing an order: the URL at which the order is followed.
 */
@Data
public final class OrderStatus {

    @RequiredField
    private final String orderUrl;
}
