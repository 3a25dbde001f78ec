/*
 * Checks that tip validation accepts exactly the offered tip percentages and any cent tip from
 * zero up to a resource-defined maximum, throwing IllegalArgumentException for anything else.
 */
package com.meldelia.levelup.tip;

import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.meldelia.levelup.core.model.tip.PercentageTip;
import com.meldelia.levelup.core.model.tip.USCentTip;
import com.meldelia.levelup.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TipValidatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void percentagesMustBeOneOfTheOffered() {
        // Every percentage the validator offers must pass, so the offered list and the accepted
        // set stay in step.
        for (final int percent : TipValidator.getTipPercentages(context)) {
            TipValidator.validate(context, new PercentageTip(percent));
        }
        // 12 is taken to be outside the offered list.
        assertThrows(IllegalArgumentException.class,
                () -> TipValidator.validate(context, new PercentageTip(12)));
    }

    @Test
    public void centsMayReachTheMaximumButNotPassIt() {
        final int maximum =
                context.getResources().getInteger(R.integer.levelup_tip_us_cents_maximum_value);
        // Both ends pass: zero and the maximum itself, so the upper bound is inclusive and maximum
        // + 1 is the first rejected value.
        TipValidator.validate(context, new USCentTip(0));
        TipValidator.validate(context, new USCentTip(maximum));
        assertThrows(IllegalArgumentException.class,
                () -> TipValidator.validate(context, new USCentTip(maximum + 1)));
    }
}
