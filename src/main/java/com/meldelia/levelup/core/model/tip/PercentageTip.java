package com.meldelia.levelup.core.model.tip;

import lombok.Data;

/**
 * A tip given as a percentage of the payment, for example 15 for 15%.
 */
@Data
public final class PercentageTip implements Tip<PercentageTip> {

    /**
     * The percentage.
     */
    private final int value;
}
