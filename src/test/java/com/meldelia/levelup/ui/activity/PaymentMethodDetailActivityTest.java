package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.navigation.NavigationListPaymentMethodFragment;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.StoredAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apistub.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodDetailActivityTest {

    private ApiStub stub;

    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        Screens.resetDatabase();
        stub = new ApiStub();
        user = StoredAccount.create(RuntimeEnvironment.getApplication(), stub.accounts, "Ada",
                "ada@example.com", "secret1");
    }

    @After
    public void tearDown() {
        stub.close();
    }

    /** Opens the drawer and taps its payment method entry. */
    private Activity openFromDrawer() throws Exception {
        final HomeActivity home = DrawerEntries.openDrawer();
        home.getSupportFragmentManager()
                .findFragmentByTag(NavigationListPaymentMethodFragment.class.getName())
                .getView().performClick();
        return Screens.start(Screens.next(home));
    }

    @Test
    public void entryShowsTheCardAndChoosingAnotherTypeOpensThePaymentTypeScreen()
            throws Exception {
        stub.payments.addCard(user.getLong("id"), "Visa", "4111111111111111", 7, 2031, false);
        final Activity detail = openFromDrawer();
        assertTrue(detail instanceof PaymentMethodDetailActivity);

        final List<String> texts = Screens.texts(detail);
        assertTrue(texts.toString(),
                texts.contains(detail.getString(R.string.levelup_payment_method_last_4_format, "1111")));
        assertTrue(texts.toString(), texts.contains("07/31"));
        assertTrue(texts.toString(), texts.contains("Visa ending in 1111"));

        detail.findViewById(android.R.id.button1).performClick();
        assertEquals(SelectPaymentTypeActivity.class.getName(),
                Screens.next(detail).getComponent().getClassName());
    }

    @Test
    public void withoutPaymentMethodTheEntryShowsNone() throws Exception {
        final Activity detail = openFromDrawer();
        final TextView none = detail.findViewById(R.id.levelup_payment_method_detail_none_text);
        assertTrue(none.isShown());
        assertTrue(stub.server.log().contains("GET /v15/payment_method"));
    }
}
