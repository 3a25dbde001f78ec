package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.StoredAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiStub;
import apistub.Locations;
import apistub.OnlineOrdering;

@RunWith(RobolectricTestRunner.class)
public class ExternalOnlineOrderingActivityTest {

    private ApiStub stub;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Screens.resetDatabase();
        stub = new ApiStub();
        app = RuntimeEnvironment.getApplication();
        StoredAccount.create(app, stub.accounts, "Ada", "ada@example.com", "secret1");
        WebPages.storeConstants(app, stub, null);
        WebPages.placeDevice(app);
    }

    @After
    public void tearDown() {
        stub.close();
    }

    @Test
    public void orderNowOpensTheOrderPageInTheBrowser() throws Exception {
        final Activity ordering =
                WebPages.open(R.string.levelup_navigation_label_external_online_ordering);
        assertTrue(ordering instanceof ExternalOnlineOrderingActivity);

        final View button = ordering.findViewById(R.id.levelup_order_button);
        assertTrue(button.isShown());
        button.performClick();
        final Intent browser = Screens.next(ordering);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        final Uri page = browser.getData();
        assertEquals(stub.server.baseUrl() + OnlineOrdering.ORDER_PATH,
                page.getScheme() + "://" + page.getAuthority() + page.getPath());
        assertEquals(OnlineOrdering.PERMISSIONS,
                stub.onlineOrdering.permissionsOf(page.getQueryParameter("access_token")));
        assertEquals(Double.toString(Locations.CENTER_LATITUDE), page.getQueryParameter("lat"));
        assertTrue(WebPages.fetch(page.toString()).contains("Ordering for Ada."));
    }
}
