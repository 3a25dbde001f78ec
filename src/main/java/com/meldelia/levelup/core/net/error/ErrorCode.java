package com.meldelia.levelup.core.net.error;

import java.util.Locale;

/**
 * Error codes the API reports in an error's {@code code}; {@link #toString()} gives the code as
 * sent, e.g. "cart_invalid".
 */
public enum ErrorCode {
    CART_INVALID;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
