package com.meldelia.levelup.rewards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.util.Preconditions;
import com.meldelia.levelup.ui.AppResources;

/**
 * Encapsulates details about a {@link Loyalty} that are relevant for use in a progress bar.
 */
public final class LoyaltyProgress {

    /**
     * The Application {@link Context}.
     */
    @NonNull
    public final Context appContext;
    /**
     * The {@link Loyalty}.
     */
    @NonNull
    public final Loyalty loyalty;
    /**
     * Reward thresholds.
     */
    @NonNull
    public final int[] thresholds;
    /**
     * Currency symbol.
     */
    @Nullable
    public final String currencySymbol;
    /**
     * Potential credit amount.
     */
    private final long potentialCredit;

    /**
     * Percentage complete of the current reward goal.
     */
    public final float progressFraction;

    /**
     * Previous percentage complete of the current reward goal.
     */
    private final float previousProgress;
    /**
     * Amount the user should spend.
     */
    private final long shouldSpend;
    /**
     * Amount the user has left to spend.
     */
    private final long spendRemaining;
    /**
     * Amount the user will earn.
     */
    private final long willEarn;

    /**
     * Total volume earned.
     */
    public final long totalVolume;

    /**
     * Previous Total volume earned.
     */
    private final long previousTotalVolume;

    /**
     * Given a {@link Loyalty}, this calculates all the details required for display of various
     * progress bars.
     * 
     * @param context the Application Context.
     * @param loyalty a Loyalty to build a progress for.
     */
    public LoyaltyProgress(@NonNull final Context context, @NonNull final Loyalty loyalty) {
        // With no previous loyalty, previousProgress and previousTotalVolume both start at zero.
        this(context, loyalty, null);
    }

    /**
     * Given a {@link Loyalty}, this calculates all the details required for display of various
     * progress bars.
     * 
     * @param context the Application Context.
     * @param loyalty a Loyalty to build a progress for.
     * @param previousLoyalty the previous Loyalty, if any.
     */
    public LoyaltyProgress(@NonNull final Context context, @NonNull final Loyalty loyalty,
            @Nullable final Loyalty previousLoyalty) {
        super();

        Preconditions.requireNonNull(context, "context");
        Preconditions.requireNonNull(loyalty, "loyalty");

        // Keeps the application context rather than the one passed in, so this object does not
        // hold on to a shorter-lived context.
        appContext = context.getApplicationContext();
        this.loyalty = loyalty;
        // getThresholdIndex returns the highest index reached, which is the highest threshold
        // reached only if this array is ascending.
        thresholds = appContext.getResources().getIntArray(
                AppResources.array.rewards_reward_thresholds);

        // Extract the various strings and values from the loyalty container so that they do not
        // directly depend on the models.
        currencySymbol = this.loyalty.getPotentialCredit().getCurrencySymbol();
        spendRemaining = this.loyalty.getSpendRemaining().getAmount();
        potentialCredit = this.loyalty.getPotentialCredit().getAmount();
        shouldSpend = this.loyalty.getShouldSpend().getAmount();
        willEarn = this.loyalty.getWillEarn().getAmount();
        // The cast happens before the division, so a percentage of 75 gives 0.75 rather than an
        // integer 0.
        progressFraction = ((float) this.loyalty.getProgressPercentage() / 100);
        totalVolume = this.loyalty.getTotalVolume().getAmount();

        // Without a previous loyalty, previous values are zero, so all current progress counts as
        // new.
        if (previousLoyalty != null) {
            previousProgress = ((float) previousLoyalty.getProgressPercentage() / 100);
            previousTotalVolume = previousLoyalty.getTotalVolume().getAmount();
        } else {
            previousProgress = 0.0f;
            previousTotalVolume = 0l;
        }

    }

    /**
     * Get a formatted version of the credit string.
     * 
     * @return a formatted version of the credit string.
     */
    @NonNull
    public String getFormattedCredit() {
        // Formats potentialCredit with the potential credit's symbol, which may be null.
        return MonetaryValue.getFormattedMoney(appContext, currencySymbol, potentialCredit);
    }

    /**
     * Get the threshold index of the input amount.
     * 
     * @param totalValue the value to check against.
     * @param thresholds the array of thresholds.
     * @return the index of the last threshold that the specified value reaches, or 0.
     */
    public static int getThresholdIndex(final long totalValue,
            @NonNull final int[] thresholds) {
        // Starts at 0, so a value below every threshold, or an empty array, also returns 0;
        // callers cannot tell "below the first" from "at the first".
        int theIndex = 0;
        for (int i = 0; i < thresholds.length; i++) {
            // No early exit, so the last match wins. With thresholds {100, 500, 1000}, 600 gives 1
            // and 1000 gives 2; equal to a threshold counts as reached.
            if (totalValue >= thresholds[i]) {
                theIndex = i;
            }
        }
        return theIndex;
    }

}
