/*
 * A card and a pending app request are seeded before each test. Opening the pay screen then
 * forwards to PermissionsRequestActivity, which asks the user to allow or deny the request. The
 * tests check its texts and title, that Allow and Deny are saved on the server, and that an answer
 * given elsewhere leads to a conflict dialog. openFromCodeScreen must run after setUp, because the
 * forward only happens while the request is pending.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionsRequestActivityTest extends SignedInCase {

    /**
     * Id of the request seeded in setUp, used to read its state back from the server.
     */
    private long requestId;

    @Before
    public void setUp() throws Exception {
        // Resets the secure screens' timer first, so the code screen behaves as in a newly started
        // app.
        PaymentCodes.resetSecurityTimer();
        stub.payments.addCard(userId, "Visa", "4111111111111111", 12, 2030, false);
        // The request asks for two scopes, and these are what acceptance must grant.
        requestId = stub.apps.requestFromApp(userId, "Acme Coffee", "read_user_basic_info",
                "create_orders").getLong("id");
    }

    /** Opens the code screen, follows it to the permissions screen and waits out its countdown. */
    private static Activity openFromCodeScreen() throws Exception {
        final Activity code = DrawerEntries.openCovering(R.string.levelup_navigation_label_pay);
        // Waits, for a bounded number of rounds, for the code screen to start the permissions
        // screen; this wait does not fail by itself if nothing starts.
        PaymentCodes.settleUntil(() -> null != shadowOf(code).peekNextStartedActivity());
        final Intent next = Screens.next(code);
        assertEquals(PermissionsRequestActivity.class.getName(),
                next.getComponent().getClassName());
        final Activity screen = Screens.start(next);
        // Moves the main looper's clock three seconds ahead, so posts delayed within that time
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return screen;
    }

    /**
     * Settles after the click so the server call and its result are done before the test checks
     * anything.
     */
    private static void click(final Activity screen, final int id) {
        screen.findViewById(id).performClick();
        Screens.settle();
    }

    @Test
    public void codeScreenOpensTheRequestWithTheAppAndItsPermissions() throws Exception {
        final Activity screen = openFromCodeScreen();
        Screens.show(screen, "permissions_request");

        final List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "Acme Coffee works with your Teldania account.",
                "Acme Coffee would like to connect to your account. It will be able to:",
                "See your name and email address", "Place orders for you", "Deny", "Allow")));
        assertEquals("Teldania: connect Acme Coffee",
                ((AppCompatActivity) screen).getSupportActionBar().getTitle().toString());
        // The Allow button is visible once the countdown is over.
        assertEquals(View.VISIBLE, screen.findViewById(android.R.id.button1).getVisibility());
    }

    @Test
    public void acceptingIsSavedOnTheServer() throws Exception {
        final Activity screen = openFromCodeScreen();
        click(screen, android.R.id.button1);

        // Acceptance sets the request's state and grants the app exactly the two requested scopes.
        assertEquals("accepted", stub.apps.find(userId, requestId).getString("state"));
        final long appId = stub.apps.find(userId, requestId).getLong("app_id");
        assertEquals(new HashSet<>(Arrays.asList("read_user_basic_info", "create_orders")),
                stub.apps.grantsOf(userId, appId));
        assertEquals("Access granted", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Accepting finishes the screen with RESULT_OK, and rejecting finishes it with
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void rejectingIsSavedOnTheServer() throws Exception {
        final Activity screen = openFromCodeScreen();
        click(screen, android.R.id.button2);

        assertEquals("rejected", stub.apps.find(userId, requestId).getString("state"));
        assertEquals("Access denied", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void aRequestAnsweredMeanwhileShowsTheConflictDialog() throws Exception {
        final Activity screen = openFromCodeScreen();
        // Answered elsewhere (e.g. on another device) while this screen was showing it.
        stub.apps.find(userId, requestId).put("state", "rejected");
        // Allow is tapped on a request the server already holds as rejected, so the server state
        // does not change.
        click(screen, android.R.id.button1);

        assertEquals("rejected", stub.apps.find(userId, requestId).getString("state"));
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(
                R.string.levelup_connected_apps_permissions_error_dialog_conflict_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The screen stays open until the dialog's positive button is tapped; idling the main
        // looper then lets the screen finish.
        assertFalse(screen.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }
}
