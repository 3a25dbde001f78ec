/*
 * Checks the attributions screen opened from the drawer: its WebView gets the bundled raw HTML
 * files as base64 data, and a link with the app scheme opens a dialog holding the licence text
 * instead of loading a page.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.util.Base64;
import android.webkit.WebView;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AttributionsActivityTest extends SignedInCase {

    @Test
    public void drawerEntryShowsTheBundledHtml() throws Exception {
        final Activity attributions = DrawerEntries.open(R.string.levelup_navigation_label_attributions);
        assertTrue(attributions instanceof AttributionsActivity);

        final WebView webView = attributions.findViewById(R.id.levelup_activity_content);
        // Reads the last loadData call from the Robolectric shadow; the data is base64, so it is
        // decoded and read as UTF-8 before comparing.
        final ShadowWebView.LoadData data = shadowOf(webView).getLastLoadData();
        assertEquals("base64", data.encoding);
        final String html = new String(Base64.decode(data.data, Base64.DEFAULT),
                StandardCharsets.UTF_8);
        // The page must be exactly the three raw files, in this order, each with its line breaks
        // dropped, wrapped in one body element.
        assertEquals("<body>" + raw(attributions, R.raw.attributions)
                + raw(attributions, R.raw.additional_attributions)
                + raw(attributions, R.raw.attributions_google_play_services) + "</body>", html);
    }

    @Test
    public void playServicesLinkShowsTheLicenceText() throws Exception {
        final Activity attributions = DrawerEntries.open(R.string.levelup_navigation_label_attributions);
        final WebView page = attributions.findViewById(R.id.levelup_activity_content);
        // shouldOverrideUrlLoading returning true means the screen handles this app-scheme URL
        // itself; the settle after it lets the dialog show.
        assertTrue(shadowOf(page).getWebViewClient()
                .shouldOverrideUrlLoading(page, "app://google_play_services"));
        Screens.settle();

        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Finds the dialog's WebView from its decor view; that one is filled through
        // loadDataWithBaseURL, not loadData.
        final WebView licence = Screens.find(dialog.getWindow().getDecorView(), WebView.class);
        final String html = shadowOf(licence).getLastLoadDataWithBaseURL().data;
        // The licence text must start with a pre element.
        assertTrue(html, html.startsWith("<pre>Google Play services stand-in"));
    }

    /** @return the raw resource's lines joined without line breaks. */
    private static String raw(final Activity activity, final int id) throws Exception {
        try (InputStream in = activity.getResources().openRawResource(id)) {
            // Only LF characters are removed, so a file with CRLF endings would keep its carriage
            // returns.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\n", "");
        }
    }
}
