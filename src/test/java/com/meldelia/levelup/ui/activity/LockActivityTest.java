/*
 * Tests of the PIN lock that guards the pay screen; before each test a card is added, the security
 * timer is reset and the PIN "1234" is stored. The secure screen asks for LockActivity through a
 * start for result. lockRequest picks out that request, openLock builds the lock screen from it,
 * and unlock enters the right PIN and hands the lock's result back. Time moves forward by idling
 * the main looper.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meldelia.levelup.core.storage.PreferenceReader;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.DialogUtils;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockActivityTest extends SignedInCase {

    @Before
    public void setUp() throws Exception {
        PaymentCodes.resetSecurityTimer();
        stub.payments.addCard(userId, "Visa", "4111111111111111", 12, 2030, false);
        PinLock.store("1234");
    }

    /** @return the lock screen the secure screen asked for, or null. */
    private static ShadowActivity.IntentForResult lockRequest(final Activity screen) {
        // Takes the next start-for-result off the screen's queue, so each call consumes it. A
        // start of any other activity gives null.
        final ShadowActivity.IntentForResult started =
                shadowOf(screen).getNextStartedActivityForResult();
        return null != started && LockActivity.class.getName()
                .equals(started.intent.getComponent().getClassName()) ? started : null;
    }

    /** Opens the lock screen the secure screen asked for. */
    private static ActivityController<LockActivity> openLock(
            final ShadowActivity.IntentForResult request) {
        final ActivityController<LockActivity> lock =
                Robolectric.buildActivity(LockActivity.class, request.intent).setup();
        Screens.settle();
        return lock;
    }

    /** Enters the right PIN and hands the lock screen's result back to the secure screen. */
    private static void unlock(final Activity screen,
            final ShadowActivity.IntentForResult request) {
        final LockActivity lock = openLock(request).get();
        PinLock.enter(lock, "1234");
        assertTrue(lock.isFinishing());
        // Passes the lock screen's own result code back with no data intent.
        shadowOf(screen).receiveResult(request.intent, shadowOf(lock).getResultCode(), null);
        Screens.settle();
    }

    private static boolean codeShown(final Activity screen) {
        // The code counts as shown while the fragment content is visible; after the timeout it
        // must be hidden.
        return View.VISIBLE == screen.findViewById(R.id.levelup_fragment_content).getVisibility();
    }

    @Test
    public void afterTheIdleTimeoutTheSecureScreenAsksForThePin() throws Exception {
        final Activity screen = DrawerEntries.openCovering(R.string.levelup_navigation_label_pay);
        // A new app asks at once; the right PIN shows the screen.
        unlock(screen, lockRequest(screen));
        PaymentCodes.settleUntil(() -> codeShown(screen));
        assertTrue(codeShown(screen));
        assertEquals(stub.paymentTokens.currentToken(userId).getString("data"),
                PaymentCodes.decode(screen.getWindow().getDecorView()));

        // Idles exactly the configured timeout. A new lock request must then be queued and the
        // code hidden.
        ShadowLooper.idleMainLooper(screen.getResources().getInteger(
                R.integer.levelup_security_timeout_millis), TimeUnit.MILLISECONDS);
        Screens.settle();
        assertNotNull(lockRequest(screen));
        assertFalse(codeShown(screen));
    }

    @Test
    public void theTimeoutCountsFromTheLastInteraction() throws Exception {
        final Activity screen = DrawerEntries.openCovering(R.string.levelup_navigation_label_pay);
        unlock(screen, lockRequest(screen));
        final int timeout =
                screen.getResources().getInteger(R.integer.levelup_security_timeout_millis);

        // For a timeout T, the interaction after T - 1000 restarts the count. Idling T - 1 more
        // must leave the screen unlocked, and one further millisecond brings the time since the
        // interaction to exactly T, which must bring the lock request.
        ShadowLooper.idleMainLooper(timeout - 1000, TimeUnit.MILLISECONDS);
        screen.onUserInteraction();
        ShadowLooper.idleMainLooper(timeout - 1, TimeUnit.MILLISECONDS);
        Screens.settle();
        assertNull(lockRequest(screen));

        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Screens.settle();
        assertNotNull(lockRequest(screen));
    }

    @Test
    public void wrongPinsCountAndTheSixthShowsTheTooManyAttemptsDialog() throws Exception {
        final Activity screen = DrawerEntries.openCovering(R.string.levelup_navigation_label_pay);
        final ActivityController<LockActivity> controller = openLock(lockRequest(screen));
        final FragmentActivity lock = controller.get();
        final String dialogTag = DialogUtils.LogoutDialogFragment.class.getName();
        final String tooMany = lock.getString(R.string.levelup_lock_too_many_attempts);

        // Each of five wrong PINs must show the incorrect-password message, without the
        // too-many-attempts dialog.
        for (int attempt = 1; attempt <= 5; attempt++) {
            PinLock.enter(lock, "0000");
            assertEquals(lock.getString(R.string.levelup_lock_incorrect_password),
                    PinLock.message(lock));
            assertFalse(PinLock.dialogShows(lock, dialogTag, tooMany));
        }
        // While the lock screen is paused, the attempt count stored under this preference key must
        // read as the string "5".
        controller.pause();
        assertEquals("5", PreferenceReader.getString(lock,
                "com.meldelia.levelup.ui.storage.preference.integer_password_attempt_count", null));
        controller.resume();
        Screens.settle();

        // The sixth wrong PIN must show the too-many-attempts dialog, and the lock screen must
        // stay open rather than finish.
        PinLock.enter(lock, "0000");
        assertTrue(PinLock.dialogShows(lock, dialogTag, tooMany));
        assertFalse(lock.isFinishing());
    }
}
