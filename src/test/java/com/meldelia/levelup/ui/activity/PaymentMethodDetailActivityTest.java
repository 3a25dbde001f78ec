/*
 * Checks the payment method screen reached from the drawer's payment method entry. With a card on
 * file it shows the last four digits, the expiry as MM/YY and a card description, and its button
 * leads to SelectPaymentTypeActivity. Without a card it shows the none text after asking the
 * server.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.navigation.NavigationListPaymentMethodFragment;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodDetailActivityTest extends SignedInCase {

    /** Opens the drawer and taps its payment method entry. */
    private Activity openFromDrawer() throws Exception {
        DrawerEntries.fragmentEntry(NavigationListPaymentMethodFragment.class.getName())
                .performClick();
        // The tap starts an intent from the home activity; Screens.start launches that intent and
        // returns the new screen.
        return Screens.start(Screens.next(DrawerEntries.home.get()));
    }

    @Test
    public void entryShowsTheCardAndChoosingAnotherTypeOpensThePaymentTypeScreen()
            throws Exception {
        // A card expiring in month 7 of 2031 must be shown as "07/31", with its last four digits
        // 1111.
        stub.payments.addCard(userId, "Visa", "4111111111111111", 7, 2031, false);
        final Activity detail = openFromDrawer();
        assertTrue(detail instanceof PaymentMethodDetailActivity);

        final List<String> texts = Screens.texts(detail);
        assertTrue(texts.toString(),
                texts.contains(detail.getString(R.string.levelup_payment_method_last_4_format, "1111")));
        assertTrue(texts.toString(), texts.contains("07/31"));
        assertTrue(texts.toString(), texts.contains("Visa ending in 1111"));

        detail.findViewById(android.R.id.button1).performClick();
        // Only the started intent's target class is checked; the next screen is not launched.
        assertEquals(SelectPaymentTypeActivity.class.getName(),
                Screens.next(detail).getComponent().getClassName());
    }

    @Test
    public void withoutPaymentMethodTheEntryShowsNone() throws Exception {
        final Activity detail = openFromDrawer();
        final TextView none = detail.findViewById(R.id.levelup_payment_method_detail_none_text);
        // With no card added, the server has nothing to return, and the none text is shown.
        assertTrue(none.isShown());
        assertTrue(stub.server.log().contains("GET /v15/payment_method"));
    }
}
