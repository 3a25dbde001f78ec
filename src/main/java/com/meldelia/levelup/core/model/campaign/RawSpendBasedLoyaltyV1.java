package com.meldelia.levelup.core.model.campaign;

import com.meldelia.levelup.core.model.MonetaryValue;

import lombok.Getter;

/**
 * A spend-based loyalty campaign's progress (representation {@code raw_spend_based_loyalty_v1}):
 * spending {@code requiredSpendAmount} earns {@code earnAmount}.
 */
@Getter
public final class RawSpendBasedLoyaltyV1 {

    private MonetaryValue progressAmount;

    private MonetaryValue requiredSpendAmount;

    private MonetaryValue earnAmount;
}
