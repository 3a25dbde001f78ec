package com.meldelia.levelup.core.model;

import android.support.annotation.NonNull;

/**
 * The credit a user can spend at one location ({@code {"total_amount": cents}}).
 */
public final class LocationCredit {

    @NonNull
    private final MonetaryValue totalAmountValue;

    /**
     * @param totalAmountValue the credit.
     */
    public LocationCredit(@NonNull final MonetaryValue totalAmountValue) {
        this.totalAmountValue = totalAmountValue;
    }

    /**
     * @return the credit.
     */
    @NonNull
    public MonetaryValue getTotalAmountValue() {
        return totalAmountValue;
    }
}
