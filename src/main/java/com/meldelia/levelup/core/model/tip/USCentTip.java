package com.meldelia.levelup.core.model.tip;

import lombok.Data;

/**
 * A tip given as an amount in US cents, for example 250 for $2.50.
 */
@Data
public final class USCentTip implements Tip<USCentTip> {

    /**
     * The amount in cents.
     */
    private final int value;
}
