package com.meldelia.levelup.ui.fragment.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.activity.HomeActivity;
import com.teldania.teldania.android.RewardsFixture;
import com.teldania.teldania.android.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class NavigationListCreditFragmentTest {

    private ApiStub stub;

    @Before
    public void setUp() throws Exception {
        Screens.resetDatabase();
        stub = new ApiStub();
    }

    @After
    public void tearDown() {
        stub.close();
    }

    @Test
    public void drawerCreditItemShowsTheUsersCredit() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        RewardsFixture.userWithOrdersAndClaim(context, stub);
        RewardsFixture.storeConstants(context, RewardsFixture.MERCHANT_ID, true);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.settle();
        ((DrawerLayout) home.findViewById(R.id.levelup_drawer_layout))
                .openDrawer(Gravity.START, false);
        Screens.settle();
        final TextView credit = home.getSupportFragmentManager()
                .findFragmentByTag(NavigationListCreditFragment.class.getName()).getView()
                .findViewById(R.id.levelup_fragment_content);
        // $2.00 earned at the merchant and the $5.00 claim.
        assertEquals("$7.00", credit.getText().toString());
        assertTrue(stub.server.log().contains("GET /v15/merchants/1/loyalty"));
    }
}
