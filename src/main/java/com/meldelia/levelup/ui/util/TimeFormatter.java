package com.meldelia.levelup.ui.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Formats times of day as the device shows them (12- or 24-hour).
 */
public final class TimeFormatter {

    /**
     * @param context the context.
     * @param date the time.
     * @return the time of day, e.g. "12:15 PM".
     */
    @NonNull
    public static String format(@NonNull final Context context, @NonNull final Date date) {
        return DateFormat.getTimeFormat(context).format(date);
    }

    private TimeFormatter() {
        throw new UnsupportedOperationException();
    }
}
