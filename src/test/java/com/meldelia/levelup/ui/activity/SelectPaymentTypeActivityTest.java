/*
 * Drives the payment type screen end to end. Tapping the credit card entry starts the card form
 * for a result, and the test fills in and submits that form by hand. It then checks that the
 * stub's payments record holds the new card as the user's payment method. Finally it passes an OK
 * result back to the payment type screen and expects that screen to close.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SelectPaymentTypeActivityTest extends SignedInCase {

    @Test
    public void aCardAddedFromThePaymentTypesBecomesThePaymentMethod() throws Exception {
        final SelectPaymentTypeActivity types =
                Robolectric.buildActivity(SelectPaymentTypeActivity.class).setup().get();
        Screens.settle();
        types.findViewById(R.id.levelup_payment_type_credit_card).performClick();
        // Robolectric does not launch the form by itself, so the recorded intent is taken from the
        // shadow and started by hand; the same intent is used again at the end to deliver the
        // result.
        final ShadowActivity.IntentForResult add = shadowOf(types).getNextStartedActivityForResult();
        final Activity form = Screens.start(add.intent);

        ((EditText) form.findViewById(R.id.levelup_credit_card_number)).setText("5555555555554444");
        form.findViewById(R.id.levelup_credit_card_expiration).performClick();
        // The expiration field opens a dialog, and idling the main looper lets it appear so
        // getLatestDialog returns it; the second idle, after the positive button, lets the chosen
        // value reach the field.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.levelup_credit_card_cvv)).setText("321");
        ((EditText) form.findViewById(R.id.levelup_credit_card_postal_code)).setText("02139");
        // button1 is the form's submit button, and settling afterwards lets the save complete
        // before the asserts.
        form.findViewById(android.R.id.button1).performClick();
        Screens.settle();

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The description joins the card brand with the last four digits of the number typed
        // above, 4444.
        assertEquals("MasterCard ending in 4444",
                stub.payments.paymentMethod(userId).getString("description"));
        // Robolectric does not route the form's result back on its own, so it is handed to the
        // payment type screen here; receiving OK is what is expected to make that screen finish.
        shadowOf(types).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
        assertTrue(types.isFinishing());
    }
}
