package com.meldelia.levelup.core.model.tip;

/**
 * A tip added to a payment.
 *
 * @param <T> the concrete tip type.
 */
public interface Tip<T extends Tip<T>> {

    /**
     * @return the tip's value, in the unit of the concrete type.
     */
    int getValue();
}
