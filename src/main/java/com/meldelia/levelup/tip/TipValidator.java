package com.meldelia.levelup.tip;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.tip.PercentageTip;
import com.meldelia.levelup.core.model.tip.Tip;
import com.meldelia.levelup.core.model.tip.USCentTip;
import com.meldelia.levelup.ui.AppResources;

import java.util.Arrays;
import java.util.Locale;

/**
 * Validates the amount of tip on the order.
 */
public final class TipValidator {

    /**
     * Validates the given {@link Tip}.
     *
     * @param context the Application {@link Context}.
     * @param tip the {@link Tip} to validate.
     */
    public static void validate(@NonNull final Context context, @NonNull final Tip<?> tip) {
        // Only percentage and US-cent tips are checked; any other Tip type passes without error.
        if (tip instanceof PercentageTip) {
            final PercentageTip percentageTip = (PercentageTip) tip;
            final int[] percentages = getTipPercentages(context);

            // binarySearch needs the resource array sorted ascending, or a listed percentage may
            // be reported as missing. Only exact listed values pass.
            if (Arrays.binarySearch(percentages, percentageTip.getValue()) < 0) {
                // Locale.US keeps the numbers in the message independent of the device locale.
                throw new IllegalArgumentException(String.format(Locale.US, "Tip %d is not in %s",
                        percentageTip.getValue(), Arrays.toString(percentages)));
            }
        } else if (tip instanceof USCentTip) {
            final USCentTip usCentTip = (USCentTip) tip;
            final int maximumValue = context.getResources()
                    .getInteger(AppResources.integer.levelup_tip_us_cents_maximum_value);

            // The maximum is inclusive: a tip equal to it passes, one cent more fails.
            if (maximumValue < usCentTip.getValue()) {
                throw new IllegalArgumentException(String.format(Locale.US, "Tip %d is larger "
                        + "than the maximum(%d)", usCentTip.getValue(), maximumValue));
            }
        }
    }

    /**
     * Returns the tip percentages.
     *
     * @param context the Application {@link Context}.
     * @return the tip percentages.
     */
    @NonNull
    public static int[] getTipPercentages(@NonNull final Context context) {
        return context.getResources().getIntArray(AppResources.array.levelup_tip_percentages);
    }
}
