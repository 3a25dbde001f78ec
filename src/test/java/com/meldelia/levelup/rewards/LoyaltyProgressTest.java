/*
 * Checks how LoyaltyProgress picks a threshold index from a spend amount, and how it takes its
 * displayed values from the loyalty objects it is built with, under Robolectric so app resources
 * can be read.
 */
package com.meldelia.levelup.rewards;

import static org.junit.Assert.assertEquals;

import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.core.model.MonetaryValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyProgressTest {

    @Test
    public void thresholdIndexIsTheLastThresholdReached() {
        final int[] thresholds = { 100, 500, 1000 };
        // 50 is below the first threshold but still gives 0, so the index never drops below zero;
        // 600 lies between 500 and 1000 and gives 1; a value equal to a threshold counts as
        // reached.
        assertEquals(0, LoyaltyProgress.getThresholdIndex(50, thresholds));
        assertEquals(0, LoyaltyProgress.getThresholdIndex(100, thresholds));
        assertEquals(1, LoyaltyProgress.getThresholdIndex(600, thresholds));
        assertEquals(2, LoyaltyProgress.getThresholdIndex(1000, thresholds));
        // An empty threshold array also gives 0.
        assertEquals(0, LoyaltyProgress.getThresholdIndex(1000, new int[0]));
    }

    @Test
    public void progressComesFromTheLoyaltyAndTheAppThresholds() {
        final LoyaltyProgress progress = new LoyaltyProgress(RuntimeEnvironment.getApplication(),
                loyalty(45, 2450), loyalty(20, 2000));
        // 0.45 is the first loyalty's 45 percent as a fraction, so the first loyalty passed is the
        // one read, not the second with 20.
        assertEquals(0.45f, progress.progressFraction, 0.0001f);
        assertEquals(2450, progress.totalVolume);
        // Both loyalties carry 700 cents in their fifth argument, and the credit shows as seven
        // dollars.
        assertEquals("$7.00", progress.getFormattedCredit());
        // rewards_reward_thresholds: 500, 1000, 2000 cents.
        assertEquals(2, LoyaltyProgress.getThresholdIndex(progress.totalVolume,
                progress.thresholds));
    }

    /**
     * Builds a loyalty where only the percent and the ninth-argument amount vary; every other
     * argument is fixed, so the tests differ only in those two.
     */
    private static Loyalty loyalty(final int percent, final long volume) {
        return new Loyalty(1, true, 3, percent, new MonetaryValue(700), new MonetaryValue(0),
                new MonetaryValue(1000), new MonetaryValue(550), new MonetaryValue(volume),
                new MonetaryValue(100));
    }
}
