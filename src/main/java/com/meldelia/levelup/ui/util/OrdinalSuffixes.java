package com.meldelia.levelup.ui.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.meldelia.levelup.core.model.MonetaryValue;

/**
 * Formats resource strings with values.
 */
public final class OrdinalSuffixes {

    /**
     * @param context the context.
     * @param formatResId a format string with one {@code %1$s} for the money.
     * @param value the money.
     * @return the formatted text, for example "Tip: $2.50".
     */
    @NonNull
    public static CharSequence format(@NonNull final Context context,
            @StringRes final int formatResId, @NonNull final MonetaryValue value) {
        return context.getString(formatResId,
                value.getFormattedAmountWithCurrencySymbol(context));
    }

    /**
     * @param number a positive number.
     * @return its English ordinal suffix: "st", "nd", "rd" or "th" (1st, 12th, 22nd).
     */
    @NonNull
    public static String getSuffix(final int number) {
        final int lastTwo = number % 100;
        if (lastTwo >= 11 && lastTwo <= 13) {
            return "th";
        }
        switch (number % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Formats a string resource whose {@code %s} arguments keep their spans.
     *
     * @param context the context.
     * @param formatResId the format, with one {@code %n$s} per argument.
     * @param args the arguments.
     * @return the formatted text.
     */
    @NonNull
    public static CharSequence formatWithSpans(@NonNull final Context context,
            @StringRes final int formatResId, @NonNull final CharSequence[] args) {
        final Object[] markers = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            markers[i] = "\uE000" + i + "\uE001";
        }
        final SpannableStringBuilder text =
                new SpannableStringBuilder(context.getString(formatResId, markers));
        for (int i = 0; i < args.length; i++) {
            final String marker = (String) markers[i];
            int start = text.toString().indexOf(marker);
            while (start >= 0) {
                text.replace(start, start + marker.length(), null == args[i] ? "" : args[i]);
                start = text.toString().indexOf(marker, start);
            }
        }
        return text;
    }

    /**
     * Formats a string resource, each argument in its text appearance.
     *
     * @param context the context.
     * @param formatResId the format, with one {@code %n$s} per argument.
     * @param args the arguments.
     * @param textAppearances the text appearance style of each argument.
     * @return the formatted text.
     */
    @NonNull
    public static CharSequence formatWithAppearances(@NonNull final Context context,
            @StringRes final int formatResId, @NonNull final String[] args,
            @NonNull final int[] textAppearances) {
        final CharSequence[] styled = new CharSequence[args.length];
        for (int i = 0; i < args.length; i++) {
            final SpannableString arg = new SpannableString(null == args[i] ? "" : args[i]);
            arg.setSpan(new TextAppearanceSpan(context, textAppearances[i]), 0, arg.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styled[i] = arg;
        }
        return formatWithSpans(context, formatResId, styled);
    }

    private OrdinalSuffixes() {
        throw new UnsupportedOperationException();
    }
}
