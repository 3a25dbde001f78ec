/*
 * Robolectric test of the loyalty screen, reached from the navigation drawer after RewardsFixture
 * sets up a user with orders and a claim on the stub server. It checks that the screen requests
 * the merchant's loyalty, the campaign and its user state, and shows visit progress and credit. It
 * also checks that the fetched progress is written to the user-state content provider and that
 * page 1 explains how loyalty works.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.meldelia.levelup.core.storage.provider.UserStateUriBuilder;
import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.RewardsFixture;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.StandInCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardsActivityTest extends StandInCase {

    /**
     * The application context, used by the fixture and to query the content provider.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Runs before each test, so the drawer entry opens onto a user who has data to show.
        RewardsFixture.userWithOrdersAndClaim(context, stub);
    }

    @Test
    public void loyaltyEntryShowsTheVisitProgressItFetchesAndHowItWorks() throws Exception {
        final Activity rewards = DrawerEntries.open(R.string.levelup_navigation_label_loyalty);
        assertTrue(rewards instanceof RewardsActivity);
        // The screen pages through three action bar tabs.
        assertEquals(3, ((RewardsActivity) rewards).getSupportActionBar().getTabCount());
        assertTrue(stub.server.log().containsAll(List.of("GET /v15/merchants/101/loyalty",
                "GET /v15/campaigns/11", "GET /v15/campaigns/11/user_state")));
        // Three visits of a five-visit cycle, and the merchant's loyalty with the $5.00 claim.
        assertTrue(Screens.texts(rewards).toString(), Screens.texts(rewards).containsAll(List.of(
                "60% of 5 visits", "45% toward your next reward", "$7.00 credit")));

        // The stored row for campaign 11 must match the display: 60 percent of a 5-visit cycle is
        // 3 visits, leaving 5 - 3 = 2 to the next reward. try-with-resources closes the cursor.
        try (Cursor state = context.getContentResolver().query(
                UserStateUriBuilder.getUserStateUri(context),
                new String[] { "current_cycle_percent_complete", "num_visits_from_next_reward" },
                "campaign_id = ?", new String[] { "11" }, null)) {
            assertTrue(state.moveToFirst());
            assertEquals(60.0, state.getDouble(0), 0.001);
            assertEquals(2, state.getInt(1));
        }

        // Turning to page 1 must show the visit-based loyalty steps text.
        RewardsFixture.showPage(rewards, 1);
        assertTrue(Screens.texts(rewards).contains(
                rewards.getString(R.string.levelup_visit_based_loyalty_steps_text)));
    }
}
