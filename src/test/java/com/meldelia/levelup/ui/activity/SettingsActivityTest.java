/*
 * Checks the settings screen, opened through the navigation drawer, against the signed-in user
 * that the base case provides. One test edits the first name and birthday, saves, and checks both
 * the stored user record and the welcome line on home after home resumes. The other enters a
 * malformed email and checks that the field shows an error and that no user update request reaches
 * the server.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends SignedInCase {

    @Test
    public void changingNameAndBirthdaySavesThemAndHomeWelcomesTheNewName() throws Exception {
        final Activity settings = DrawerEntries.open(R.string.levelup_navigation_label_settings);
        assertTrue(settings instanceof SettingsActivity);
        final EditText firstName = settings.findViewById(R.id.levelup_user_first_name);
        // The form is prefilled from the signed-in user before anything is typed.
        assertEquals("Ada", firstName.getText().toString());
        assertEquals("ada@example.com",
                ((EditText) settings.findViewById(R.id.levelup_user_email)).getText().toString());

        firstName.setText("Grace");
        settings.findViewById(R.id.levelup_user_date_of_birth).performClick();
        Screens.settle();
        // The birthday field opens a date picker dialog; the DatePicker inside its window is found
        // and set directly, and then the positive button confirms it.
        final AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.find(picker.getWindow().getDecorView(), DatePicker.class)
                .updateDate(1990, Calendar.MAY, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // Only a non-empty value is checked on screen; the exact stored value is checked on the
        // saved record below.
        assertFalse(((TextView) settings.findViewById(R.id.levelup_user_date_of_birth)).getText()
                .toString().isEmpty());
        settings.findViewById(android.R.id.button1).performClick();
        Screens.settle();

        assertEquals("Grace", user.getString("first_name"));
        // The picked day is stored as midnight UTC in ISO 8601 form.
        assertEquals("1990-05-17T00:00:00Z", user.getString("born_at"));
        assertTrue(settings.isFinishing());

        // Home is taken through pause and resume so its welcome text is checked after the save,
        // not as it was first drawn.
        DrawerEntries.home.pause().resume();
        Screens.settle();
        assertEquals(settings.getString(R.string.levelup_home_screen_welcome_user_text, "Grace"),
                ((TextView) DrawerEntries.home.get().findViewById(R.id.welcome_text)).getText()
                        .toString());
    }

    @Test
    public void invalidEmailShowsItsFieldErrorAndIsNotSent() throws Exception {
        final Activity settings = DrawerEntries.open(R.string.levelup_navigation_label_settings);
        final EditText email = settings.findViewById(R.id.levelup_user_email);
        // The value has no at sign, so it must fail email validation.
        email.setText("ada.example.com");
        settings.findViewById(android.R.id.button1).performClick();
        Screens.settle();

        assertEquals(settings.getString(R.string.levelup_global_error_field_email_not_valid),
                email.getError().toString());
        // The server log shows that validation stopped the save before any user update request was
        // sent.
        assertFalse(stub.server.log().contains("PUT /v15/users/me"));
        // The stored email is unchanged as well.
        assertEquals("ada@example.com", user.getString("email"));
    }
}
