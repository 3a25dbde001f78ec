/*
 * Checks that the order button on the external online ordering screen opens the order page in the
 * browser through an ACTION_VIEW intent, with an access token holding the expected permissions and
 * the device latitude in the query.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.Locations;
import apistub.OnlineOrdering;

@RunWith(RobolectricTestRunner.class)
public class ExternalOnlineOrderingActivityTest extends SignedInCase {

    @Before
    public void setUp() throws Exception {
        // The device setup gives the latitude that the order page URL later carries.
        WebPages.placeDevice(app);
    }

    @Test
    public void orderNowOpensTheOrderPageInTheBrowser() throws Exception {
        final Activity ordering =
                DrawerEntries.open(R.string.levelup_navigation_label_external_online_ordering);
        assertTrue(ordering instanceof ExternalOnlineOrderingActivity);

        final View button = ordering.findViewById(R.id.levelup_order_button);
        assertTrue(button.isShown());
        button.performClick();
        final Intent browser = Screens.next(ordering);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        final Uri page = browser.getData();
        // Compares only scheme, authority and path, so the query parameters are checked apart
        // below.
        assertEquals(stub.server.baseUrl() + OnlineOrdering.ORDER_PATH,
                page.getScheme() + "://" + page.getAuthority() + page.getPath());
        // The token passed in the URL must resolve on the stub to exactly the online-ordering
        // permissions.
        assertEquals(OnlineOrdering.PERMISSIONS,
                stub.onlineOrdering.permissionsOf(page.getQueryParameter("access_token")));
        assertEquals(Double.toString(Locations.CENTER_LATITUDE), page.getQueryParameter("lat"));
        // Loading the page with that token must greet the signed-in user.
        assertTrue(WebPages.fetch(page.toString()).contains("Ordering for Ada."));
    }
}
