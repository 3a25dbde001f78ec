/*
 * Tests of the interstitial screen shown after an order, reached either from a receipt through its
 * interstitial button or built directly from an Interstitial model with putInterstitialExtras. The
 * feedback test goes through the receipt and checks what the stub receipts store. The other test
 * builds one interstitial per action type and checks the intent or content each button produces.
 * Every model from interstitial() shares the same title, callout and description, so only the type
 * and action vary.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RatingBar;

import com.meldelia.levelup.core.model.Interstitial;
import com.meldelia.levelup.core.storage.provider.ClaimUris;
import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest extends SignedInCase {

    /** Opens the order's receipt and taps its interstitial button. */
    private Activity openFromReceipt(final String uuid) throws Exception {
        // Starts the receipt for the given order uuid and taps its interstitial button. The next
        // intent must target InterstitialActivity before it is started.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiptActivity.class);
        ReceiptActivity.putOrderUuid(intent, uuid);
        final Activity receipt = Screens.start(intent);
        receipt.findViewById(R.id.levelup_receipt_interstitial_button).performClick();
        final Intent next = Screens.next(receipt);
        assertEquals(InterstitialActivity.class.getName(), next.getComponent().getClassName());
        return Screens.start(next);
    }

    private static Activity open(final Interstitial interstitial) throws Exception {
        final Intent intent =
                new Intent(RuntimeEnvironment.getApplication(), InterstitialActivity.class);
        // Built without a receipt and tied to the fixed order id "order-1".
        InterstitialActivity.putInterstitialExtras(intent, interstitial, "order-1");
        return Screens.start(intent);
    }

    private static Interstitial interstitial(final String type, final Interstitial.Action action) {
        // The shared "Title" and "Callout" values are what the no-action check at the end expects
        // as shown text and as the window title.
        return new Interstitial(type, "Title", "Callout", "<p>Description</p>", null, action);
    }

    @Test
    public void feedbackWithARatingIsStoredOnTheServer() throws Exception {
        // Creates an order for the signed-in user and attaches a feedback interstitial with a
        // question to its receipt, so the screen is built from server data rather than a local
        // model.
        final String uuid = stub.orders.add(userId, 7, "Cafe One", 500).getString("uuid");
        stub.receipts.setInterstitial(uuid, "feedback",
                new JSONObject().put("question_text", "How was the coffee?"));
        final Activity feedback = openFromReceipt(uuid);
        assertTrue(Screens.texts(feedback).contains("How was the coffee?"));

        ((RatingBar) feedback.findViewById(R.id.levelup_rating_bar)).setRating(4);
        ((EditText) feedback.findViewById(R.id.levelup_optional_comments)).setText("Hot and fresh");
        // Submits the rating of 4 and the comment. Exactly one feedback record must arrive,
        // carrying the rating, the question text echoed back and the comment, and the screen must
        // then finish.
        feedback.findViewById(android.R.id.button1).performClick();
        Screens.settle();

        final List<JSONObject> given = stub.receipts.feedback(uuid);
        assertEquals(1, given.size());
        assertEquals(4, given.get(0).getInt("rating"));
        assertEquals("How was the coffee?", given.get(0).getString("question_text"));
        assertEquals("Hot and fresh", given.get(0).getString("comment"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void eachKindDoesItsAction() throws Exception {
        // A claim action stores its code "FREE5" in the claims content provider, read back from
        // the data column of the first row, and then opens ClaimActivity.
        final Activity claim = open(interstitial("claim", new Interstitial.ClaimAction("FREE5")));
        claim.findViewById(android.R.id.button1).performClick();
        Screens.settle();
        final Cursor scans = claim.getContentResolver().query(
                ClaimUris.getContentUri(claim), null, null, null, null);
        scans.moveToFirst();
        assertEquals("FREE5", scans.getString(scans.getColumnIndexOrThrow("data")));
        scans.close();
        assertEquals(ClaimActivity.class.getName(),
                Screens.next(claim).getComponent().getClassName());

        // A url action shows its button label and opens the address with ACTION_VIEW, finishing
        // the interstitial.
        final Activity url = open(interstitial("url",
                new Interstitial.UrlAction("https://example.com/menu", "See the menu")));
        assertTrue(Screens.texts(url).contains("See the menu"));
        url.findViewById(android.R.id.button1).performClick();
        final Intent view = Screens.next(url);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/menu"), view.getData());
        assertTrue(url.isFinishing());

        // A navigation action with a custom-scheme address goes to DeepLinkActivity, carrying that
        // address as its data.
        final Activity navigation = open(interstitial("navigation",
                new Interstitial.UrlAction("teldania://pay", null)));
        navigation.findViewById(android.R.id.button1).performClick();
        final Intent deepLink = Screens.next(navigation);
        assertEquals(DeepLinkActivity.class.getName(), deepLink.getComponent().getClassName());
        assertEquals(Uri.parse("teldania://pay"), deepLink.getData());

        // A share action opens an ACTION_SENDTO intent whose subject is the share's "Lunch".
        final Activity share = open(interstitial("share", new Interstitial.ShareAction(
                "Lunch", "Try Cafe One", null, null, null, "Try Cafe One")));
        share.findViewById(android.R.id.button1).performClick();
        final Intent email = Screens.next(share);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Lunch", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // With a null action, the callout becomes the activity title and the title is shown as
        // text.
        final Activity noAction = open(interstitial("no_action", null));
        assertEquals("Callout", noAction.getTitle().toString());
        assertTrue(Screens.texts(noAction).contains("Title"));
    }
}
