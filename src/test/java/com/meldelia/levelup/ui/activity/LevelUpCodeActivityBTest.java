/*
 * Tests the two-page pager of the pay-or-earn code screen, in native graphics mode so the rendered
 * code can be decoded. Setup resets the PaymentCodes security timer and gives the signed-in user a
 * card, so page 0 can show a payment code. Moving between the pages changes the label and flips
 * the force_two_touch_in_store flag on the stub's payment method.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelUpCodeActivityBTest extends SignedInCase {

    @Before
    public void setUp() throws Exception {
        PaymentCodes.resetSecurityTimer();
        stub.payments.addCard(userId, "Visa", "4111111111111111", 12, 2030, false);
    }

    /**
     * Reads the flag from the payment method the stub holds for this user, which is the value the
     * screen last saved to the server.
     */
    private boolean twoTouchOnServer() throws Exception {
        return stub.payments.paymentMethod(userId).getBoolean("force_two_touch_in_store");
    }

    @Test
    public void toggleSwipesBetweenPayAndLoyaltyAndSavesThePreference() throws Exception {
        final Activity screen =
                DrawerEntries.openCovering(R.string.levelup_navigation_label_pay_or_earn);
        final ViewPager pager = screen.findViewById(R.id.view_pager);
        // Waits until the adapter exists and holds both pages, because the pager is filled after
        // startup.
        PaymentCodes.settleUntil(
                () -> null != pager.getAdapter() && 2 == pager.getAdapter().getCount());
        final TextView label = screen.findViewById(R.id.scan_code_text);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(screen.getString(R.string.levelup_scan_to_earn_rewards_and_pay),
                label.getText().toString());
        // Page 0 must render the current payment token's data as its code.
        assertEquals(stub.paymentTokens.currentToken(userId).getString("data"),
                PaymentCodes.decode(pager.getChildAt(0)));

        pager.setCurrentItem(1);
        // The flag is saved in the background, so this polls until the server flag turns true, and
        // a failed read counts as not yet.
        PaymentCodes.settleUntil(() -> {
            try {
                return twoTouchOnServer();
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(twoTouchOnServer());
        assertEquals(screen.getString(R.string.levelup_scan_to_earn_rewards),
                label.getText().toString());

        pager.setCurrentItem(0);
        // Settles twice before checking that going back to page 0 cleared the flag and restored
        // the pay label.
        Screens.settle();
        Screens.settle();
        assertFalse(twoTouchOnServer());
        assertEquals(screen.getString(R.string.levelup_scan_to_earn_rewards_and_pay),
                label.getText().toString());
    }
}
