/*
 * Robolectric tests of the receipt screen, each backed by an order added to the stub server for
 * the signed-in user. The first starts the screen through ReceiptActivity.putOrderUuid and checks
 * which money rows show and what they read. The second starts it with the push notification's
 * order extra and checks that the interstitial screen starts, and does not start again after the
 * activity is recreated.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReceiptActivityTest extends SignedInCase {

    /**
     * Returns View.VISIBLE, View.INVISIBLE or View.GONE for the view with this id, and fails with
     * a NullPointerException if the screen has no such view.
     */
    private static int visibility(final Activity activity, final int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(final Activity activity, final int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Amounts are in cents: a credit_applied_amount of 300 reads as "$3.00" and a balance_amount
     * of 700 as the refunded "$7.00". A zero tip_amount keeps the tip row hidden, and the order
     * carries no loyalty or contribution data to show.
     */
    @Test
    public void moneyRowsShowOnlyWhatTheOrderHas() throws Exception {
        final String uuid = stub.orders.add(userId, new JSONObject().put("merchant_id", 7)
                .put("merchant_name", "Cafe One").put("spend_amount", 1000)
                .put("requested_spend_amount", 1000).put("tip_amount", 0)
                .put("credit_applied_amount", 300).put("display_balance_amount", 700)
                .put("balance_amount", 700).put("refunded_at", "2026-01-03T10:00:00Z"))
                .getString("uuid");
        // The intent carries only the order's uuid, so the screen has to find the order on the
        // stub server by that uuid.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiptActivity.class);
        ReceiptActivity.putOrderUuid(intent, uuid);
        final Activity receipt = Screens.start(intent);

        assertEquals(View.GONE, visibility(receipt, R.id.levelup_receipt_tip_row));
        assertEquals(View.GONE, visibility(receipt, R.id.levelup_receipt_charged_to_card_row));
        // Of the two card rows, only the charged-later one shows for this refunded order with
        // credit applied.
        assertEquals(View.VISIBLE, visibility(receipt, R.id.levelup_receipt_charged_later_to_card_row));
        assertEquals("Credit $3.00", text(receipt, R.id.levelup_receipt_credit_applied));
        assertEquals(receipt.getString(R.string.levelup_receipt_credit_used_format, "$3.00"),
                text(receipt, R.id.levelup_receipt_credit_used_caption));
        assertEquals(View.GONE, visibility(receipt, R.id.levelup_receipt_loyalty_earned_row));
        assertEquals(View.GONE, visibility(receipt, R.id.levelup_receipt_contribution_container));
        assertEquals(receipt.getString(R.string.levelup_receipt_refunded, "$7.00"),
                text(receipt, R.id.levelup_receipt_refunded));
    }

    @Test
    public void aPushedReceiptOpensItsInterstitialOnce() throws Exception {
        // The stub gives the order an interstitial of type no_action; the receipt offers it as a
        // button and, when reached from a push, opens it by itself.
        final String uuid = stub.orders.add(userId, 7, "Cafe One", 500).getString("uuid");
        stub.receipts.setInterstitial(uuid, "no_action", null);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiptActivity.class)
                .putExtra("com.meldelia.levelup.push.intent.extra.NOTIFICATION_ORDER_UUID", uuid);
        // A controller is kept, rather than using Screens.start, so the same activity can be
        // recreated below.
        final ActivityController<ReceiptActivity> controller =
                Robolectric.buildActivity(ReceiptActivity.class, intent).setup();
        Screens.settle();

        final Intent interstitial = Screens.next(controller.get());
        assertEquals(InterstitialActivity.class.getName(),
                interstitial.getComponent().getClassName());
        assertEquals(View.VISIBLE,
                visibility(controller.get(), R.id.levelup_receipt_interstitial_button));
        // Recreating rebuilds the activity as a configuration change would. No second
        // InterstitialActivity may start, so the once-only state must survive recreation.
        controller.recreate();
        Screens.settle();
        assertNull(Screens.next(controller.get()));
    }
}
