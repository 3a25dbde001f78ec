/*
 * Checks the transaction history screen against orders added to the stub before the screen opens.
 * Rows are built straight from the list's adapter with getView and read by their text ids. Tapping
 * a row must start the receipt screen. The receipt's texts are then collected and matched against
 * the order's amounts, its location and the loyalty progress the stub reports.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryActivityTest extends SignedInCase {

    /**
     * Reads the text of one view in a row; this throws ClassCastException if the view with that id
     * is not a TextView.
     */
    private static String text(final View row, final int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheOrdersNewestFirst() throws Exception {
        stub.orders.add(userId, 7, "Cafe One", 500);
        // This order is added second, so it must be listed first; amounts are in cents, so 1250
        // shows as $12.50.
        stub.orders.add(userId, 8, "Deli Two", 1250);

        final Activity history =
                DrawerEntries.open(R.string.levelup_navigation_label_transaction_history);
        final ListView list = history.findViewById(android.R.id.list);

        assertEquals(2, list.getAdapter().getCount());
        // getView with no recycled view builds row 0 afresh, whether or not the list has been laid
        // out.
        final View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Deli Two", text(newest, android.R.id.text1));
        assertEquals("$12.50", text(newest, android.R.id.summary));
        assertEquals("Cafe One", text(list.getAdapter().getView(1, null, list), android.R.id.text1));
    }

    @Test
    public void aRowOpensTheReceiptWithTheOrdersAmountsLocationAndLoyalty() throws Exception {
        stub.orders.add(userId, 7, "Cafe One", 2000);
        // The second order is given in full so the receipt has every field: a spend of 1000 plus a
        // tip of 150 cents gives the balance of 1150.
        stub.orders.add(userId, new JSONObject().put("merchant_id", 7)
                .put("merchant_name", "Cafe One").put("spend_amount", 1000)
                .put("requested_spend_amount", 1000).put("tip_amount", 150)
                .put("display_balance_amount", 1150).put("balance_amount", 1150)
                .put("bundle_closed_at", "2026-01-02T10:00:00Z").put("location_id", 3)
                .put("location_street_address", "1 Main St").put("location_locality", "Boston")
                .put("location_region", "MA").put("location_postal_code", "02110"));

        final Activity history =
                DrawerEntries.open(R.string.levelup_navigation_label_transaction_history);
        final ListView list = history.findViewById(android.R.id.list);
        // Row 0 is the newest order, which is the detailed one, not the plain order added first.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The next started intent is read from the history screen and started by hand to obtain
        // the receipt.
        final Intent next = Screens.next(history);
        assertEquals(ReceiptActivity.class.getName(), next.getComponent().getClassName());
        final Activity receipt = Screens.start(next);

        final List<String> texts = Screens.texts(receipt);
        assertTrue(texts.toString(), texts.contains("Cafe One"));
        assertTrue(texts.contains("1 Main St, Boston, MA 02110"));
        // The spend, tip and total of the detailed order in dollars: 1000, 150 and 1150 cents.
        assertTrue(texts.contains("$10.00"));
        assertTrue(texts.contains("$1.50"));
        assertTrue(texts.contains("$11.50"));
        assertTrue(texts.contains(receipt.getString(R.string.levelup_receipt_charged_to_card_format,
                "$11.50")));
        // The expected percentage is read from the stub's loyalty data for merchant 7 instead of
        // being fixed in the test.
        final JSONObject loyalty = stub.loyalty.loyalty(userId, 7);
        assertTrue(texts.contains(receipt.getString(R.string.levelup_receipt_loyalty_progress_format,
                loyalty.getInt("progress_percentage"))));
    }
}
