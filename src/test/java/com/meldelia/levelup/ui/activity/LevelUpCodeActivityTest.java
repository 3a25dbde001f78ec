/*
 * Tests of the pay screen opened from the drawer, run with native graphics so the shown code can
 * be decoded from the window. The code helper returns null until a decodable code appears, which
 * lets PaymentCodes.settleUntil poll for it. The expected value is the stub's current token data
 * for the signed-in user. The three tests cover a card on file, a tip choice, and a user without a
 * payment method who is sent away and brought back.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.RequestCode;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import apistub.PaymentTokens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelUpCodeActivityTest extends SignedInCase {

    @Before
    public void setUp() throws Exception {
        PaymentCodes.resetSecurityTimer();
    }

    private String token() throws Exception {
        return stub.paymentTokens.currentToken(userId).getString("data");
    }

    /**
     * Decodes from the whole decor view, and any failure to find or read a code counts as no code
     * yet, returned as null.
     */
    private static String code(final Activity screen) {
        try {
            return PaymentCodes.decode(screen.getWindow().getDecorView());
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void payEntryShowsTheTokensCodeAndMessage() throws Exception {
        stub.payments.addCard(userId, "Visa", "4111111111111111", 12, 2030, false);
        final Activity screen = DrawerEntries.openCovering(R.string.levelup_navigation_label_pay);
        // Polls until a code can be decoded.
        PaymentCodes.settleUntil(() -> null != code(screen));

        assertTrue(screen instanceof LevelUpCodeActivity);
        assertEquals(token(), code(screen));
        final TextView banner = screen.findViewById(R.id.levelup_payment_token_message);
        assertEquals(stub.paymentTokens.currentToken(userId).getString("message"),
                banner.getText().toString());
        // The banner shows the token's message, which here names the card's last four digits.
        assertEquals("Paying with Visa ending in 1111", banner.getText().toString());
    }

    @Test
    public void choosingATipChangesTheCode() throws Exception {
        stub.payments.addCard(userId, "Visa", "4111111111111111", 12, 2030, false);
        final Activity screen = DrawerEntries.openCovering(R.string.levelup_navigation_label_pay);
        PaymentCodes.settleUntil(() -> null != code(screen));
        final String untipped = code(screen);

        // The tip buttons follow levelup_tip_percentages: 0, 10, 15, 20.
        final ViewGroup tips = screen.findViewById(R.id.radio_group);
        // Child index 2 is the 15 percent button, so the code becomes the token followed by
        // "|tip=15%".
        tips.getChildAt(2).performClick();
        Screens.settle();

        assertEquals(token() + "|tip=15%", code(screen));
        assertNotEquals(untipped, code(screen));
    }

    @Test
    public void withoutPaymentMethodTheServersErrorShowsAndAddingACardReturnsToTheCode()
            throws Exception {
        final Activity screen = DrawerEntries.openCovering(R.string.levelup_navigation_label_pay);
        // Without a card, the screen starts NotPaymentEligibleActivity for a result with the
        // NOT_PAYMENT_ELIGIBLE request code. This waits until that start is queued.
        PaymentCodes.settleUntil(() -> null != shadowOf(screen).peekNextStartedActivityForResult());
        final ShadowActivity.IntentForResult started =
                shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(NotPaymentEligibleActivity.class.getName(),
                started.intent.getComponent().getClassName());
        assertEquals(RequestCode.NOT_PAYMENT_ELIGIBLE.code, started.requestCode);

        final ActivityController<NotPaymentEligibleActivity> controller =
                Robolectric.buildActivity(NotPaymentEligibleActivity.class, started.intent).setup();
        Screens.settle();
        final NotPaymentEligibleActivity notEligible = controller.get();
        // The not-eligible screen must show the server's no-payment-method message.
        assertTrue(Screens.texts(notEligible).contains(PaymentTokens.NO_PAYMENT_METHOD_MESSAGE));

        // The button leads to the payment type choice, where the card is added.
        notEligible.findViewById(android.R.id.button1).performClick();
        assertEquals(SelectPaymentTypeActivity.class.getName(),
                shadowOf(notEligible).getNextStartedActivity().getComponent().getClassName());
        // Stops the not-eligible screen while the card is added, then brings it back to the
        // foreground so it can see the new card. It must then finish with RESULT_OK.
        controller.pause().stop();
        stub.payments.addCard(userId, "MasterCard", "5555555555554444", 1, 2031, false);
        controller.restart().start().resume();
        PaymentCodes.settleUntil(notEligible::isFinishing);

        assertTrue(notEligible.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notEligible).getResultCode());
        // Hands that result to the pay screen, as the activity system would. The pay screen must
        // stay open and show the token's code.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        PaymentCodes.settleUntil(() -> null != code(screen));
        assertTrue(!screen.isFinishing());
        assertEquals(token(), code(screen));
    }
}
