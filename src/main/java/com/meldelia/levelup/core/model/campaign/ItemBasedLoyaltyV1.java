package com.meldelia.levelup.core.model.campaign;

import lombok.Getter;

/**
 * An item-based loyalty campaign's progress (representation {@code item_based_loyalty_v1}): the
 * item after {@code requiredItemCount} items is free.
 */
@Getter
public final class ItemBasedLoyaltyV1 {

    private long progressItemCount;

    private int requiredItemCount;

    private String requiredItemSingular;
}
