package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.RewardsFixture;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.StoredAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apistub.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class CafeteriaModeRewardsActivityTest {

    private ApiStub stub;
    private Context context;

    @Before
    public void setUp() throws Exception {
        Screens.resetDatabase();
        stub = new ApiStub();
        context = RuntimeEnvironment.getApplication();
        RewardsFixture.storeConstants(context, RewardsFixture.MERCHANT_ID, true);
    }

    @After
    public void tearDown() {
        stub.close();
    }

    @Test
    public void showsTheLoyaltyOfTheLatestOrdersMerchant() throws Exception {
        final long userId = RewardsFixture.userWithOrdersAndClaim(context, stub);
        stub.orders.add(userId, 2, "Teldania Deli", 300);
        final Activity rewards = DrawerEntries.open(R.string.levelup_navigation_label_cafeteria_rewards);
        assertTrue(rewards instanceof CafeteriaModeRewardsActivity);
        assertTrue(stub.server.log().contains("GET /v15/merchants/2/loyalty"));
        // $3.00 spent at the latest order's merchant, and the $5.00 claim.
        assertTrue(Screens.texts(rewards).containsAll(List.of("30% toward your next reward",
                "Spend $7.00 more to earn $1.00", "$5.00 credit")));
        assertEquals(View.GONE,
                rewards.findViewById(R.id.levelup_cafeteria_mode_rewards_no_orders).getVisibility());
    }

    @Test
    public void withoutOrdersShowsTheNoOrderView() throws Exception {
        StoredAccount.create(context, stub.accounts, "Ada", "ada@example.com", "secret1");
        final Activity rewards = DrawerEntries.open(R.string.levelup_navigation_label_cafeteria_rewards);
        assertEquals(View.VISIBLE,
                rewards.findViewById(R.id.levelup_cafeteria_mode_rewards_no_orders).getVisibility());
        assertTrue(Screens.texts(rewards).contains("Order with Teldania to start earning rewards."));
        rewards.findViewById(R.id.levelup_rewards_no_order_button).performClick();
        assertTrue(rewards.isFinishing());
    }
}
