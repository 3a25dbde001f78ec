package com.meldelia.levelup.ui.util;

/**
 * Request codes for {@code startActivityForResult}, one per screen that returns a result.
 */
public enum RequestCode {

    /**
     * Adding a payment method.
     */
    ADD_PAYMENT_METHOD(1),

    /**
     * Claiming a code.
     */
    CLAIM(2),

    /**
     * The logged-out landing screen (log in or sign up).
     */
    LOGGED_OUT_LANDING(3),

    /**
     * The not-payment-eligible screen.
     */
    NOT_PAYMENT_ELIGIBLE(4),

    /**
     * The lock (PIN) screen.
     */
    SECURITY(5);

    /**
     * The request code. It fits in 16 bits, as support fragments require.
     */
    public final int code;

    /**
     * @param code the request code.
     */
    RequestCode(final int code) {
        this.code = code;
    }

    /**
     * @param requestCode a request code given to {@code onActivityResult}.
     * @return true if it is this request's code.
     */
    public boolean matches(final int requestCode) {
        return code == requestCode;
    }
}
