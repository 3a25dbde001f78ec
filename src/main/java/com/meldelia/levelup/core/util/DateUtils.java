package com.meldelia.levelup.core.util;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats and parses the dates the API sends: ISO-8601 with an offset, for example
 * {@code 2017-05-01T13:45:00Z} or {@code 2017-05-01T09:45:00-04:00}.
 */
public final class DateUtils {

    /**
     * The API date pattern.
     */
    private static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private DateUtils() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * @return the time zone in which dates are formatted (UTC), so a date such as a date of birth
     *         keeps its day whatever the device's zone.
     */
    @NonNull
    public static TimeZone getTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    /**
     * Formats a date in the API format, in {@link #getTimeZone()}.
     *
     * @param date the date.
     * @return the formatted date, which {@link #parseDate(String, TimeZone)} reads back.
     */
    @NonNull
    public static String formatDate(@NonNull final Date date) {
        return newFormat(getTimeZone()).format(date);
    }

    /**
     * Parses a date in the API format.
     *
     * @param text the formatted date.
     * @param timeZone the zone to use where the text carries none.
     * @return the date.
     * @throws ParseException if the text is not in the API format.
     */
    @NonNull
    public static Date parseDate(@NonNull final String text, @NonNull final TimeZone timeZone)
            throws ParseException {
        return newFormat(timeZone).parse(text);
    }

    /**
     * @return the current time.
     */
    @NonNull
    public static Date now() {
        return new Date();
    }

    /**
     * SimpleDateFormat is not thread-safe, so each call gets its own.
     */
    @NonNull
    private static SimpleDateFormat newFormat(@NonNull final TimeZone timeZone) {
        final SimpleDateFormat format = new SimpleDateFormat(API_DATE_FORMAT, Locale.US);
        format.setLenient(false);
        format.setTimeZone(timeZone);
        return format;
    }
}
