/*
 * Submits support tickets through the support screen opened from the drawer. A ticket with a
 * category and a message must arrive in the stub's ticket store, carrying the category's key and
 * starting its body with the message. A ticket with no category must put an error on the category
 * field and send nothing.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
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
public class SupportActivityTest extends SignedInCase {

    @Test
    public void ticketWithCategoryAndTextIsStoredByTheServer() throws Exception {
        final Activity support = DrawerEntries.open(R.string.levelup_navigation_label_support);
        ((Spinner) support.findViewById(R.id.category_spinner)).setSelection(2);
        ((EditText) support.findViewById(android.R.id.text1)).setText("My card was charged twice");
        // Settling after the spinner selection lets any posted selection handling run before the
        // submit click.
        Screens.settle();
        support.findViewById(android.R.id.button1).performClick();
        Screens.settle();

        final List<JSONObject> tickets = stub.tickets.all();
        assertEquals(1, tickets.size());
        // Spinner position 2 is expected to reach the server as the key name at index 2 of the key
        // names array.
        assertEquals(support.getResources()
                .getStringArray(R.array.levelup_ticket_category_key_names)[2],
                tickets.get(0).getString("category"));
        // The body starts with the typed text, a blank line and a separator; only this prefix is
        // checked because more follows the separator.
        assertTrue(tickets.get(0).getString("body").startsWith("My card was charged twice\n\n---\n"));
        assertTrue(support.isFinishing());
    }

    @Test
    public void ticketWithoutCategoryShowsTheErrorAndIsNotSent() throws Exception {
        final Activity support = DrawerEntries.open(R.string.levelup_navigation_label_support);
        ((EditText) support.findViewById(android.R.id.text1)).setText("Hello");
        support.findViewById(android.R.id.button1).performClick();
        Screens.settle();

        // The error is set on the text view inside the spinner's selected view, not on the spinner
        // itself.
        final TextView category = support.findViewById(R.id.category_spinner)
                .findViewById(R.id.category_text);
        assertEquals(support.getString(R.string.levelup_global_error_field_cannot_be_blank),
                category.getError().toString());
        assertTrue(stub.tickets.all().isEmpty());
        // Checking the server log as well as the store shows that no ticket request was made at
        // all.
        assertTrue(stub.server.log().stream().noneMatch(line -> line.contains("tickets")));
    }
}
