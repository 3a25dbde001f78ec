package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import apistub.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFlowActivityTest {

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

    /** From the app's home, through the logged-out landing, to the registration flow. */
    private Activity[] openRegistration() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.settle();
        final Activity landing =
                Screens.start(shadowOf(home).getNextStartedActivityForResult().intent);
        landing.findViewById(android.R.id.button1).performClick();
        final ShadowActivity.IntentForResult flow =
                shadowOf(landing).getNextStartedActivityForResult();
        return new Activity[] { landing, Screens.start(flow.intent) };
    }

    private static void type(final Activity activity, final int id, final String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(final Activity activity, final int id) {
        activity.findViewById(id).performClick();
        Screens.settle();
    }

    @Test
    public void signUpSkippingPaymentWelcomesTheNewUserAtHome() throws Exception {
        final Activity[] screens = openRegistration();
        final Activity flow = screens[1];
        type(flow, android.R.id.text1, "grace@example.com");
        click(flow, android.R.id.button1);
        Screens.show(flow, "signup-form");

        type(flow, R.id.levelup_user_first_name, "Grace");
        type(flow, R.id.levelup_user_last_name, "Hopper");
        type(flow, android.R.id.text2, "secret1");
        click(flow, android.R.id.button1);
        Screens.show(flow, "signup-payment-type");

        click(flow, R.id.levelup_payment_type_skip);
        Screens.show(flow, "signup-user-info");
        click(flow, android.R.id.button1);
        Screens.show(flow, "signup-assimilation");
        click(flow, android.R.id.button2);

        assertTrue(flow.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
    }
}
