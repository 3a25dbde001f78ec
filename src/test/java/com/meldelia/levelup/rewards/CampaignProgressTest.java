/*
 * Checks that campaign progress takes its steps from the campaign's JSON and its cycle percent
 * from the user state. Missing or malformed step JSON must yield an empty step list instead of an
 * exception.
 */
package com.meldelia.levelup.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.meldelia.levelup.core.model.CampaignV15;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.UserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignProgressTest {

    /**
     * The shared user state; its 60.0 is the percent the first test expects to see copied into the
     * progress.
     */
    private static final UserState STATE = new UserState(11, 60.0, 3, 3, 2, 5);

    @Test
    public void stepsComeFromTheCampaignAndThePercentFromTheUserState() throws Exception {
        final CampaignProgress progress = new CampaignProgress(STATE, campaign(
                "[{\"visit_number\":1,\"value_amount\":0},{\"visit_number\":2,\"value_amount\":500}]"));
        assertEquals(60.0, progress.currentCyclePercent, 0.0001);
        assertEquals(2, progress.steps.length());
        assertEquals(500, progress.getStep(1).getInt("value_amount"));
        // With two steps, the valid indexes are 0 and 1, so index 2 must throw.
        assertThrows(RuntimeException.class, () -> progress.getStep(2));
    }

    @Test
    public void missingOrMalformedStepsGiveNoSteps() {
        // A null step string and a non-JSON one both give zero steps and raise no exception.
        assertEquals(0, new CampaignProgress(STATE, campaign(null)).steps.length());
        assertEquals(0, new CampaignProgress(STATE, campaign("not json")).steps.length());
    }

    /**
     * Builds a campaign in which only the step JSON varies.
     */
    private static CampaignV15 campaign(final String steps) {
        return new CampaignV15(11, "Loyalty", "loyalty", "<p>Loyalty</p>", "<p>Loyalty</p>",
                new MonetaryValue(500), steps);
    }
}
