/*
 * Opens the navigation drawer for a user whose orders and claim come from RewardsFixture and
 * checks the credit shown by the drawer's credit item. The credit is read from the content view of
 * the fragment tagged with its class name. The server log shows that the merchant's loyalty was
 * requested to produce it.
 */
package com.meldelia.levelup.ui.fragment.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.activity.DrawerEntries;
import com.meldelia.levelup.ui.activity.HomeActivity;
import com.teldania.teldania.android.RewardsFixture;
import com.teldania.teldania.android.StandInCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationListCreditFragmentTest extends StandInCase {

    @Test
    public void drawerCreditItemShowsTheUsersCredit() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        RewardsFixture.userWithOrdersAndClaim(context, stub);
        final HomeActivity home = DrawerEntries.openDrawer();
        final TextView credit = home.getSupportFragmentManager()
                .findFragmentByTag(NavigationListCreditFragment.class.getName()).getView()
                .findViewById(R.id.levelup_fragment_content);
        // $2.00 earned at the merchant and the $5.00 claim.
        assertEquals("$7.00", credit.getText().toString());
        // Merchant 101 is the fixture's display merchant.
        assertTrue(stub.server.log().contains("GET /v15/merchants/101/loyalty"));
    }
}
