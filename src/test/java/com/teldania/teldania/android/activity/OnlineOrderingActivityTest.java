package com.teldania.teldania.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.ui.activity.DrawerEntries;
import com.meldelia.levelup.ui.activity.WebPages;
import com.teldania.teldania.android.SignedInCase;
import com.teldania.teldania.android.app.R;
import com.teldania.teldania.android.fragment.WebViewLoadingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.Locations;

@RunWith(RobolectricTestRunner.class)
public class OnlineOrderingActivityTest extends SignedInCase {

    @Before
    public void setUp() throws Exception {
        WebPages.placeDevice(app);
    }

    @Test
    public void ownOrderingOpensItsPageWithTheUserTokenAndLocation() throws Exception {
        final Activity ordering = DrawerEntries.open(R.string.navigation_label_order_near_me);
        assertTrue(ordering instanceof OnlineOrderingActivity);

        final String page = shadowOf(WebPages.webView(ordering,
                WebViewLoadingFragment.class.getName())).getLastLoadedUrl();
        // Equality is exact: the token is read back from the app's own cache, and the parameters
        // must come in this order: access_token, lat, then lng.
        assertEquals(stub.server.baseUrl() + "/web/users/" + userId + "/order?access_token="
                + new AccessTokenCacheRetriever().getAccessToken(app).getAccessToken() + "&lat="
                + Locations.CENTER_LATITUDE + "&lng=" + Locations.CENTER_LONGITUDE, page);
        final String served = WebPages.fetch(page);
        assertTrue(served, served.startsWith("200 ") && served.contains("Ordering for Ada."));
    }
}
