/*
 * Checks ordering a gift card from the drawer: a filled form goes through a confirmation step to
 * one gift card order on the stub server and a success header, an invalid email stops before
 * confirmation and sends nothing, and without a payment card a dialog leads to choosing a payment
 * type. The fill helper types the form, submits it and settles, so each test starts from its
 * result.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.giftcard.AbstractGiftCardOrderConfirmationFragment;
import com.meldelia.levelup.ui.fragment.navigation.NavigationListGiftCardOrderFragment;
import com.teldania.teldania.android.RewardsFixture;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GiftCardOrderActivityTest extends SignedInCase {

    /** @return the gift card screen, opened from the drawer's gift card entry. */
    private static Activity openFromDrawer() throws Exception {
        // Clicks the drawer's gift card entry, found by its fragment class name as tag, then
        // starts the intent it sent from the home screen.
        DrawerEntries.fragmentEntry(NavigationListGiftCardOrderFragment.class.getName())
                .findViewById(R.id.levelup_fragment_content).performClick();
        return Screens.start(Screens.next(DrawerEntries.home.get()));
    }

    /** Fills the order for Grace, with $25.00 typed into the amount. */
    private static void fill(final Activity activity, final String email) {
        ((EditText) activity.findViewById(android.R.id.text1)).setText(email);
        ((EditText) activity.findViewById(android.R.id.text2)).setText("Grace");
        // The amount is typed key by key, as the keyboard enters it, in cents.
        final EditText amountField = activity.findViewById(R.id.levelup_gift_card_amount);
        // Each character is appended by itself, so the field's formatting runs per key: the four
        // keys 2, 5, 0, 0 read as 2500 cents.
        for (final char key : "2500".toCharArray()) {
            amountField.getText().append(key);
        }
        assertEquals("$25.00", amountField.getText().toString());
        ((EditText) activity.findViewById(android.R.id.message)).setText("Happy birthday");
        // button1 submits the form; the settle lets the next step show.
        activity.findViewById(android.R.id.button1).performClick();
        Screens.settle();
    }

    @Test
    public void aGiftCardIsOrderedForTheRecipientAndChargedToTheCard() throws Exception {
        // A saved card makes the user able to pay, so the form opens without the add-a-payment
        // dialog.
        stub.payments.addCard(userId, "Visa", "4111111111111111", 12, 2030, false);
        final Activity order = openFromDrawer();
        fill(order, "grace@example.com");

        // The confirmation shows the amount, and a second click on button1 confirms the order.
        assertTrue(Screens.texts(order).contains("$25.00"));
        order.findViewById(android.R.id.button1).performClick();
        Screens.settle();

        final List<JSONObject> orders = stub.giftCards.of(userId);
        assertEquals(1, orders.size());
        // The stub stores the value in cents, 2500, not dollars.
        assertEquals(2500, orders.get(0).getLong("value_amount"));
        assertEquals(RewardsFixture.MERCHANT_ID, orders.get(0).getLong("merchant_id"));
        assertEquals("Grace", orders.get(0).getString("recipient_name"));
        assertEquals("grace@example.com", orders.get(0).getString("recipient_email"));
        assertEquals("Happy birthday", orders.get(0).getString("recipient_message"));
        // The success header is the format string filled with the amount, the merchant and the
        // recipient name.
        assertTrue(Screens.texts(order).contains(order.getString(
                R.string.levelup_gift_card_order_success_header_format, "$25.00", "Teldania",
                "Grace")));

        // On the success screen the text2 id belongs to a view that opens SupportActivity.
        order.findViewById(android.R.id.text2).performClick();
        assertEquals(SupportActivity.class.getName(),
                Screens.next(order).getComponent().getClassName());
    }

    @Test
    public void anInvalidEmailShowsItsErrorAndOrdersNothing() throws Exception {
        stub.payments.addCard(userId, "Visa", "4111111111111111", 12, 2030, false);
        final Activity order = openFromDrawer();
        fill(order, "grace-at-example");

        // The email field carries the invalid-email error message.
        assertEquals(order.getString(R.string.levelup_global_error_field_email_not_valid),
                ((EditText) order.findViewById(android.R.id.text1)).getError().toString());
        assertNull(((GiftCardOrderActivity) order).getSupportFragmentManager()
                .findFragmentByTag(AbstractGiftCardOrderConfirmationFragment.class.getName()));
        // No request logged by the stub server mentions gift cards, so nothing reached it.
        assertTrue(stub.server.log().stream().noneMatch(line -> line.contains("gift_card")));
    }

    @Test
    public void withoutAPaymentMethodItAsksToAddOne() throws Exception {
        // Without a saved card, the screen shows the not-payment-eligible dialog on opening.
        final GiftCardOrderActivity order = (GiftCardOrderActivity) openFromDrawer();

        final DialogFragment dialog = (DialogFragment) order.getSupportFragmentManager()
                .findFragmentByTag(
                        GiftCardOrderActivity.NotPaymentEligibleDialogFragment.class.getName());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Its positive button must lead to SelectPaymentTypeActivity.
        Screens.settle();
        assertEquals(SelectPaymentTypeActivity.class.getName(),
                Screens.next(order).getComponent().getClassName());
    }
}
