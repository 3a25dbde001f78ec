/*
 * Checks that the drawer's menu entry opens MenuActivity, whose web view loads the server's menu
 * path and stays hidden until the page reports full progress. It also checks how the web view
 * client routes links. Both tests open the screen through DrawerEntries and reach the WebView
 * through WebViewLoadingFragment. Each test must call the chrome client's progress callback itself
 * before the view becomes visible.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.WebViewLoadingFragment;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.OnlineOrdering;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends SignedInCase {

    @Test
    public void menuOpensTheMenuPageAndShowsItOnceLoaded() throws Exception {
        final Activity menu = DrawerEntries.open(R.string.levelup_navigation_label_menu);
        assertTrue(menu instanceof MenuActivity);

        // The web view is looked up through the loading fragment, named by its class name.
        final WebView web = WebPages.webView(menu, WebViewLoadingFragment.class.getName());
        final String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(stub.server.baseUrl() + OnlineOrdering.MENU_PATH, page);
        final String served = WebPages.fetch(page);
        // The served response doubles as the failure message, so a wrong status or page text shows
        // up in the report.
        assertTrue(served, served.startsWith("200 ") && served.contains("Teldania menu"));
        // Robolectric does not load pages itself, so the view stays gone until the progress
        // callback below is driven by hand with 100.
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void internalLinksStayInTheWebViewOthersGoToAViewIntent() throws Exception {
        final Activity menu = DrawerEntries.open(R.string.levelup_navigation_label_menu);
        final WebView web = WebPages.webView(menu, WebViewLoadingFragment.class.getName());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);

        final String internal = stub.server.baseUrl() + OnlineOrdering.MENU_PATH + "/merchants/101";
        // False means the web view keeps the load itself, so no activity is started and the view
        // is hidden again while the new page loads.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, internal));
        assertNull(Screens.next(menu));
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(WebPages.fetch(internal).startsWith("200 "));

        final String external = "https://example.org/allergens";
        // True means the client took the link over and handed it to another app as an ACTION_VIEW
        // intent carrying the same address.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, external));
        final Intent view = Screens.next(menu);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(external), view.getData());
    }
}
