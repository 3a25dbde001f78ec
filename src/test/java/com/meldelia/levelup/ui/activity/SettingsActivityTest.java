package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.StoredAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import apistub.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private ApiStub stub;

    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        Screens.resetDatabase();
        stub = new ApiStub();
        user = StoredAccount.create(RuntimeEnvironment.getApplication(), stub.accounts, "Ada",
                "ada@example.com", "secret1");
    }

    @After
    public void tearDown() {
        stub.close();
    }

    @Test
    public void changingNameAndBirthdaySavesThemAndHomeWelcomesTheNewName() throws Exception {
        final Activity settings = DrawerEntries.open(R.string.levelup_navigation_label_settings);
        assertTrue(settings instanceof SettingsActivity);
        final EditText firstName = settings.findViewById(R.id.levelup_user_first_name);
        assertEquals("Ada", firstName.getText().toString());
        assertEquals("ada@example.com",
                ((EditText) settings.findViewById(R.id.levelup_user_email)).getText().toString());

        firstName.setText("Grace");
        settings.findViewById(R.id.levelup_user_date_of_birth).performClick();
        Screens.settle();
        final AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView()).updateDate(1990, Calendar.MAY, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertFalse(((TextView) settings.findViewById(R.id.levelup_user_date_of_birth)).getText()
                .toString().isEmpty());
        settings.findViewById(android.R.id.button1).performClick();
        Screens.settle();

        assertEquals("Grace", user.getString("first_name"));
        assertEquals("1990-05-17T00:00:00Z", user.getString("born_at"));
        assertTrue(settings.isFinishing());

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
        email.setText("ada.example.com");
        settings.findViewById(android.R.id.button1).performClick();
        Screens.settle();

        assertEquals(settings.getString(R.string.levelup_global_error_field_email_not_valid),
                email.getError().toString());
        assertFalse(stub.server.log().contains("PUT /v15/users/me"));
        assertEquals("ada@example.com", user.getString("email"));
    }

    private static DatePicker find(final View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final DatePicker found = find(((ViewGroup) view).getChildAt(i));
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }
}
