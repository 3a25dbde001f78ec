package com.meldelia.levelup.core.net.error;

import java.util.Locale;

/**
 * Objects an API error is about, as in an error's {@code object}; {@link #toString()} gives the
 * object as sent, e.g. "order".
 */
public enum ErrorObject {
    ORDER;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
