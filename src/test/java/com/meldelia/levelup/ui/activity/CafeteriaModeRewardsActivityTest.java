/*
 * Checks the cafeteria rewards screen: it fetches loyalty for the merchant of the latest order and
 * shows that merchant's progress and the user's credit, or, without orders, a no-order view whose
 * button closes the screen. The test extends StandInCase, so each test sets up its own user.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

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
public class CafeteriaModeRewardsActivityTest extends StandInCase {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // The Robolectric application context, needed by RewardsFixture to set up the user.
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void showsTheLoyaltyOfTheLatestOrdersMerchant() throws Exception {
        final long userId = RewardsFixture.userWithOrdersAndClaim(context, stub);
        // Added after the fixture's orders, so merchant 2 becomes the latest order's merchant.
        stub.orders.add(userId, 2, "Teldania Deli", 300);
        final Activity rewards = DrawerEntries.open(R.string.levelup_navigation_label_cafeteria_rewards);
        assertTrue(rewards instanceof CafeteriaModeRewardsActivity);
        // The server log must contain the loyalty request for merchant 2, showing the screen asked
        // about the latest order's merchant.
        assertTrue(stub.server.log().contains("GET /v15/merchants/2/loyalty"));
        // $3.00 spent at the latest order's merchant, and the $5.00 claim.
        assertTrue(Screens.texts(rewards).containsAll(List.of("30% toward your next reward",
                "Spend $7.00 more to earn $1.00", "$5.00 credit")));
        assertEquals(View.GONE,
                rewards.findViewById(R.id.levelup_cafeteria_mode_rewards_no_orders).getVisibility());
    }

    @Test
    public void withoutOrdersShowsTheNoOrderView() throws Exception {
        // Stores an account that has no orders.
        storeAccount();
        final Activity rewards = DrawerEntries.open(R.string.levelup_navigation_label_cafeteria_rewards);
        assertEquals(View.VISIBLE,
                rewards.findViewById(R.id.levelup_cafeteria_mode_rewards_no_orders).getVisibility());
        assertTrue(Screens.texts(rewards).contains("Order with Teldania to start earning rewards."));
        // The no-order button finishes the rewards screen instead of starting another one.
        rewards.findViewById(R.id.levelup_rewards_no_order_button).performClick();
        assertTrue(rewards.isFinishing());
    }
}
