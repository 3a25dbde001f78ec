package com.meldelia.levelup.ui.util;

import android.support.annotation.Nullable;

import java.util.Locale;

/**
 * An action a payment token's message offers the user.
 */
public enum PaymentAction {

    /**
     * Add a payment method ("add_payment_method").
     */
    ADD_PAYMENT_METHOD;

    /**
     * @param action the action as the API names it, for example "add_payment_method".
     * @return the action, or null if it is unknown.
     */
    @Nullable
    public static PaymentAction fromString(@Nullable final String action) {
        if (null != action) {
            for (final PaymentAction value : values()) {
                if (value.name().equals(action.toUpperCase(Locale.US))) {
                    return value;
                }
            }
        }
        return null;
    }
}
