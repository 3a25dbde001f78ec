/*
 * Checks the URL that OnlineOrderingActivity loads. That URL is the app's online_order_url
 * template, filled with a newly issued access token and the device's latitude and longitude. The
 * first test places the device before opening the screen. The second rewrites the template in the
 * stub's app record and turns GPS off. Both changes must be made before DrawerEntries.open starts
 * the activity, because the URL is built at start.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;

import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.WebViewLoadingFragment;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.Locations;
import apistub.OnlineOrdering;

@RunWith(RobolectricTestRunner.class)
public class OnlineOrderingActivityTest extends SignedInCase {

    @Test
    public void onlineOrderingOpensTheOrderPageWithALimitedTokenAndTheLocation() throws Exception {
        WebPages.placeDevice(app);
        final Activity ordering =
                DrawerEntries.open(R.string.levelup_navigation_label_online_ordering);
        assertTrue(ordering instanceof OnlineOrderingActivity);

        final String page = shadowOf(WebPages.webView(ordering,
                WebViewLoadingFragment.class.getName())).getLastLoadedUrl();
        final Uri url = Uri.parse(page);
        // Everything before the '?' must be exactly the order path; a URL without a query makes
        // indexOf return -1, so substring throws and the test fails.
        assertEquals(stub.server.baseUrl() + OnlineOrdering.ORDER_PATH,
                page.substring(0, page.indexOf('?')));
        final String token = url.getQueryParameter("access_token");
        // The page gets its own token with exactly OnlineOrdering.PERMISSIONS, not the cached user
        // token checked on the next line.
        assertEquals(OnlineOrdering.PERMISSIONS, stub.onlineOrdering.permissionsOf(token));
        assertNotEquals(new AccessTokenCacheRetriever().getAccessToken(app).getAccessToken(), token);
        assertEquals(Double.toString(Locations.CENTER_LATITUDE), url.getQueryParameter("lat"));
        assertEquals(Double.toString(Locations.CENTER_LONGITUDE), url.getQueryParameter("lng"));
        final String served = WebPages.fetch(page);
        assertTrue(served, served.startsWith("200 ") && served.contains("Ordering for Ada."));
    }

    @Test
    public void placeholdersAreFilledInTheirOrderAndLeftEmptyWithoutGps() throws Exception {
        // Positional placeholders are 1 for the token, 2 for latitude and 3 for longitude. Writing
        // them here as lng, lat, token proves each is filled by its index, not by where it sits in
        // the string.
        stub.apps.get(1).put("online_order_url", stub.server.baseUrl() + OnlineOrdering.ORDER_PATH
                + "?lng=%3$@&lat=%2$@&access_token=%1$@");
        // With GPS off no location is known, so both location placeholders are filled with empty
        // strings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        final Activity ordering =
                DrawerEntries.open(R.string.levelup_navigation_label_online_ordering);

        final String page = shadowOf(WebPages.webView(ordering,
                WebViewLoadingFragment.class.getName())).getLastLoadedUrl();
        final String token = Uri.parse(page).getQueryParameter("access_token");
        // For example the query becomes "?lng=&lat=&access_token=" followed by the issued token,
        // and the page then reports that no location was given.
        assertEquals(stub.server.baseUrl() + OnlineOrdering.ORDER_PATH + "?lng=&lat=&access_token="
                + token, page);
        assertEquals(OnlineOrdering.PERMISSIONS, stub.onlineOrdering.permissionsOf(token));
        assertTrue(WebPages.fetch(page).contains("No location given."));
    }
}
