/*
 * Checks the saved-cards screen against the stub payment server: cards are listed by brand and
 * last four digits, and each row's dialog can promote a card or remove it, with the list following
 * what the server holds. The act helper does one full tap-then-choose step, settling after each
 * click so the dialog appears and the request completes.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.dialog.BasicDialogFragment;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditCreditCardsActivityTest extends SignedInCase {

    /** Taps the card at {@code position} and picks the action at {@code action} in its dialog. */
    private static void act(final ListView list, final int position, final int action) {
        // The row view comes from the adapter, so the click goes through the list's own item
        // listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        Screens.settle();
        // The action choices are read from the newest dialog, which must be an AlertDialog with a
        // list.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final ListView actions = ((AlertDialog) dialog).getListView();
        actions.performItemClick(actions.getAdapter().getView(action, null, actions), action,
                actions.getAdapter().getItemId(action));
        // Settling lets the chosen action's request finish and the list refresh before the caller
        // asserts.
        Screens.settle();
    }

    @Test
    public void listsTheCardsAndFollowsTheServerOnPromoteAndRemove() throws Exception {
        // addCard returns the stub's JSON record for the card, so its promoted flag is read later
        // to see what the server was told.
        final JSONObject visa =
                stub.payments.addCard(userId, "Visa", "4111111111111111", 7, 2031, false);
        final JSONObject mastercard =
                stub.payments.addCard(userId, "MasterCard", "5555555555554444", 3, 2030, false);
        final Activity cards = DrawerEntries.open(R.string.levelup_navigation_label_edit_cards);
        assertTrue(cards instanceof EditCreditCardsActivity);
        final ListView list = cards.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Screens.texts(cards).contains("Visa ending in 1111"));
        assertTrue(Screens.texts(cards).contains("MasterCard ending in 4444"));

        // Action 0 on row 0 promotes the first card; only that card's record becomes promoted.
        act(list, 0, 0);
        assertTrue(visa.getBoolean("promoted"));
        assertFalse(mastercard.getBoolean("promoted"));
        // A freshly built row 0 has its selection radio checked, so the list reflects the
        // promotion.
        assertTrue(((RadioButton) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.levelup_credit_card_selected)).isChecked());

        // Action 1 on row 1 removes the second card; the server and the list both drop to one
        // card, the remaining one with the first card's id.
        act(list, 1, 1);
        final List<JSONObject> left = stub.payments.cards(userId);
        assertEquals(1, left.size());
        assertEquals(visa.getLong("id"), left.get(0).getLong("id"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Visa ending in 1111",
                ((TextView) list.getAdapter().getView(0, null, list)
                        .findViewById(R.id.levelup_credit_card_number)).getText().toString());
    }

    @Test
    public void editOfACardTheServerNoLongerHasShowsTheErrorAndTheServerList() throws Exception {
        stub.payments.addCard(userId, "Visa", "4111111111111111", 7, 2031, false);
        final JSONObject mastercard =
                stub.payments.addCard(userId, "MasterCard", "5555555555554444", 3, 2030, false);
        final Activity cards = DrawerEntries.open(R.string.levelup_navigation_label_edit_cards);
        final ListView list = cards.findViewById(android.R.id.list);
        // The card is removed on the server after the list has loaded, so the screen still shows
        // two cards.
        stub.payments.remove(userId, mastercard.getLong("id"));

        // Promoting a card the server no longer has must bring up an error dialog and reload the
        // list from the server, leaving one row.
        act(list, 1, 0);
        // The error dialog is found by the BasicDialogFragment class name used as its tag.
        final DialogFragment error = (DialogFragment) ((EditCreditCardsActivity) cards)
                .getSupportFragmentManager().findFragmentByTag(BasicDialogFragment.class.getName());
        assertTrue(error.getDialog().isShowing());
        assertTrue(Screens.shows(error.getDialog().getWindow().getDecorView(), "Card not found."));
        assertEquals(1, list.getAdapter().getCount());
    }
}
