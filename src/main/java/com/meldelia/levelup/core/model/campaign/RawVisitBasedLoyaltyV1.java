package com.meldelia.levelup.core.model.campaign;

import com.meldelia.levelup.core.model.MonetaryValue;

import lombok.Getter;

/**
 * A visit-based loyalty campaign's progress (representation {@code raw_visit_based_loyalty_v1}):
 * {@code requiredVisitCount} visits earn {@code earnAmount}.
 */
@Getter
public final class RawVisitBasedLoyaltyV1 {

    private long progressVisitCount;

    private long requiredVisitCount;

    private MonetaryValue earnAmount;
}
