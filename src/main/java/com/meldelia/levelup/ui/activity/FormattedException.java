package com.meldelia.levelup.ui.activity;

import com.meldelia.levelup.core.util.ArgumentUtils;

/**
 * Exception providing a constructor to format a string for a message.
 */
public final class FormattedException extends Exception {

    /**
     * Builds the message of this exception with
     * {@link ArgumentUtils#format(String, Object...)}.
     *
     * @param format the format string
     * @param args   any required arguments
     */
    public FormattedException(final String format, final Object... args) {
        // The message is built once, at construction, from the format and args.
        super(ArgumentUtils.format(format, args));
    }
}
