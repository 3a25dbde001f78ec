package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.StoredAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import apistub.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class AttributionsActivityTest {

    private ApiStub stub;

    @Before
    public void setUp() throws Exception {
        Screens.resetDatabase();
        stub = new ApiStub();
        StoredAccount.create(RuntimeEnvironment.getApplication(), stub.accounts, "Ada",
                "ada@example.com", "secret1");
    }

    @After
    public void tearDown() {
        stub.close();
    }

    @Test
    public void drawerEntryShowsTheBundledHtml() throws Exception {
        final Activity attributions = DrawerEntries.open(R.string.levelup_navigation_label_attributions);
        assertTrue(attributions instanceof AttributionsActivity);

        final WebView webView = attributions.findViewById(R.id.levelup_activity_content);
        final ShadowWebView.LoadData data = shadowOf(webView).getLastLoadData();
        assertEquals("base64", data.encoding);
        final String html = new String(Base64.decode(data.data, Base64.DEFAULT),
                StandardCharsets.UTF_8);
        assertEquals("<body>" + raw(attributions, R.raw.attributions)
                + raw(attributions, R.raw.additional_attributions)
                + raw(attributions, R.raw.attributions_google_play_services) + "</body>", html);
    }

    @Test
    public void playServicesLinkShowsTheLicenceText() throws Exception {
        final Activity attributions = DrawerEntries.open(R.string.levelup_navigation_label_attributions);
        final WebView page = attributions.findViewById(R.id.levelup_activity_content);
        assertTrue(shadowOf(page).getWebViewClient()
                .shouldOverrideUrlLoading(page, "app://google_play_services"));
        Screens.settle();

        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final WebView licence = find(dialog.getWindow().getDecorView());
        final String html = shadowOf(licence).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<pre>Google Play services stand-in"));
    }

    private static WebView find(final View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final WebView found = find(((ViewGroup) view).getChildAt(i));
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /** @return the raw resource's lines joined without line breaks. */
    private static String raw(final Activity activity, final int id) throws Exception {
        try (InputStream in = activity.getResources().openRawResource(id)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\n", "");
        }
    }
}
