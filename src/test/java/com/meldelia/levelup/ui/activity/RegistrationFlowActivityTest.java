/*
 * Robolectric tests of the registration flow, each reached as a user would reach it: HomeActivity
 * starts the logged-out landing for a result, the landing's first button starts the flow for a
 * result, and the test hands the flow's result back. openRegistration must run first, because it
 * sets the landing and flow-intent fields that returnToLanding and startHome use. Steps are driven
 * with click, which settles server answers, or tap, which only runs the main looper. Assertions
 * check titles, field errors, toasts and dialogs, plus the accounts, cards, claims and request log
 * that the stub server recorded.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;
import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.StandInCase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import apistub.ApiStub;
import apistub.Assimilation;
import apistub.PaymentSetup;

/**
 * Sign up, log in, forgot password and the assimilation step, each started from the app's home.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFlowActivityTest extends StandInCase {

    /**
     * Set by openRegistration. It receives the flow's result, and startHome drains the intents it
     * started.
     */
    private Activity landing;

    /**
     * The intent the landing used to start the flow, reused so the flow's result is delivered to
     * the landing against that same intent.
     */
    private ShadowActivity.IntentForResult flowIntent;

    /** From the app's home, through the logged-out landing, to the registration flow. */
    private Activity openRegistration() throws Exception {
        // This first home has no signed-in user, so it starts the landing for a result; button1 on
        // the landing then starts the flow the same way.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.settle();
        landing = Screens.start(shadowOf(home).getNextStartedActivityForResult().intent);
        landing.findViewById(android.R.id.button1).performClick();
        flowIntent = shadowOf(landing).getNextStartedActivityForResult();
        return Screens.start(flowIntent.intent);
    }

    /** Passes the finished flow's result to the landing, as the system does. */
    private void returnToLanding(final Activity flow) {
        // Robolectric does not pass results between these activities, so once the flow is
        // finishing its result code is handed to the landing with no data.
        assertTrue(flow.isFinishing());
        shadowOf(landing).receiveResult(flowIntent.intent, shadowOf(flow).getResultCode(), null);
    }

    /** @return a new home screen, once the activities started so far are forgotten. */
    private HomeActivity startHome() {
        // Screens.next is called until it returns null, so intents started earlier cannot be
        // mistaken for the new home's.
        while (null != Screens.next(landing)) {
            continue;
        }
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.settle();
        return home;
    }

    private static void type(final Activity activity, final int id, final String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view whose action goes to the server, and waits for the answers. */
    private static void click(final Activity activity, final int id) {
        // The settle lets the request and its answer finish before the test reads the screen.
        activity.findViewById(id).performClick();
        Screens.settle();
    }

    /** Clicks a view whose action stays on the device. */
    private static void tap(final Activity activity, final int id) {
        // Idling the main looper runs only what is already queued there, such as showing a dialog.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        // Fails unless the latest dialog is still showing. The cast throws if that dialog is not
        // an AlertDialog.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Picks a row of the shown list dialog; @return its label. */
    private static String pick(final int position) {
        // The label is read before the click, while the list still shows it; the click then
        // selects the row, and idling runs its handler.
        final String label = dialog().getListView().getAdapter().getItem(position).toString();
        shadowOf(dialog()).clickOnItem(position);
        ShadowLooper.idleMainLooper();
        return label;
    }

    private static void confirm() {
        // Presses the positive button, so the dialog keeps whatever its pickers hold at that
        // moment.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static CharSequence error(final Activity activity, final int id) {
        // Null when the field carries no error.
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** Enters the email, then the sign-up form. */
    private Activity signUp(final String email) throws Exception {
        // Leaves the flow on the step after the sign-up form; with valid values, that step is
        // payment type selection.
        final Activity flow = openRegistration();
        type(flow, android.R.id.text1, email);
        click(flow, android.R.id.button1);
        type(flow, R.id.levelup_user_first_name, "Grace");
        type(flow, R.id.levelup_user_last_name, "Hopper");
        type(flow, android.R.id.text2, "secret1");
        click(flow, android.R.id.button1);
        return flow;
    }

    private static JSONObject serverUser(final ApiStub stub, final String email) {
        // Null when the stub has no account for the email.
        return stub.accounts.byEmail(email);
    }

    @Test
    public void signUpWithACardThenPreferenceAndUserInfoWelcomesTheNewUserAtHome()
            throws Exception {
        final Activity flow = signUp("grace@example.com");
        assertEquals(flow.getString(R.string.levelup_title_select_payment_type), flow.getTitle());

        tap(flow, R.id.levelup_payment_type_credit_card);
        type(flow, R.id.levelup_credit_card_number, "4111 1111 1111 1111");
        // The expiration dialog opens on the current month and year. Calendar counts months from
        // 0, hence the + 1.
        tap(flow, R.id.levelup_credit_card_expiration);
        final NumberPicker month = dialog().findViewById(R.id.levelup_expiration_date_picker_month);
        final NumberPicker years = dialog().findViewById(R.id.levelup_expiration_date_picker_year);
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, month.getValue());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), years.getValue());
        // July, two years ahead, so the card has not expired.
        final int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        month.setValue(7);
        years.setValue(year);
        confirm();
        type(flow, R.id.levelup_credit_card_cvv, "123");
        type(flow, R.id.levelup_credit_card_postal_code, "02139");
        click(flow, android.R.id.button1);

        // The server's card keeps only the last four digits, "1111", plus the chosen month and
        // year.
        final long userId = serverUser(stub, "grace@example.com").getLong("id");
        final JSONObject card = stub.payments.cards(userId).get(0);
        assertEquals("1111", card.getString("last_4"));
        assertEquals("7", card.getString("expiration_month"));
        assertEquals(String.valueOf(year), card.getString("expiration_year"));

        assertEquals(flow.getString(R.string.levelup_title_select_payment_preference),
                flow.getTitle());
        // The preference is picked on the device and then sent to the server by button3.
        tap(flow, android.R.id.button2);
        click(flow, android.R.id.button3);

        assertEquals(flow.getString(R.string.levelup_title_optional_user_info), flow.getTitle());
        // Confirming the birth date without changing it sends a date 18 years back, as the born_at
        // year checked below shows.
        tap(flow, R.id.levelup_user_date_of_birth);
        confirm();
        tap(flow, R.id.levelup_user_gender);
        // Row 0 of the gender list must be female and row 1 of the locations becomes the favorite;
        // that row's label starts with the location's name.
        pick(0);
        tap(flow, R.id.levelup_user_favorite_location);
        final String favorite = pick(1);
        click(flow, android.R.id.button1);

        final JSONObject user = serverUser(stub, "grace@example.com");
        assertEquals("female", user.getString("gender"));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 18,
                Integer.parseInt(user.getString("born_at").substring(0, 4)));
        // custom_attributes holds the location id as a string, so it is parsed before the lookup.
        final long favoriteId = Long.parseLong(
                user.getJSONObject("custom_attributes").getString("favorite_location"));
        assertTrue(favorite.startsWith(stub.locations.get(favoriteId).getString("name")));

        assertEquals(flow.getString(R.string.levelup_title_assimilation), flow.getTitle());
        // button2 leaves the assimilation step and finishes the flow with RESULT_OK; the landing
        // passes this on by finishing with RESULT_OK too.
        click(flow, android.R.id.button2);
        returnToLanding(flow);
        assertTrue(landing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(landing).getResultCode());

        final HomeActivity home = startHome();
        // A signed-in home starts nothing and welcomes the user by first name.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.levelup_home_screen_welcome_user_text, "Grace"),
                ((TextView) home.findViewById(R.id.welcome_text)).getText().toString());
    }

    @Test
    public void backingOutOfTheFlowLeavesTheLandingAndGivesHomeCanceled() throws Exception {
        final Activity flow = openRegistration();
        // Backing out of the flow gives RESULT_CANCELED while the landing stays open; only backing
        // out of the landing as well cancels it.
        flow.onBackPressed();
        returnToLanding(flow);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(flow).getResultCode());
        assertFalse(landing.isFinishing());

        landing.onBackPressed();
        assertTrue(landing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(landing).getResultCode());
    }

    @Test
    public void signUpWithCarrierBillingLooksUpTheDeviceAndSetsUpTheAccount() throws Exception {
        final android.content.Context context = RuntimeEnvironment.getApplication();
        // The network operator and the cleared networks are set before the flow starts, so the
        // carrier billing path runs under them.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperator("310120");
        final ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        final Activity flow = signUp("ada@example.com");

        // This option asks the server again after delays, so it needs settleWithPolls instead of a
        // single settle.
        tap(flow, R.id.levelup_payment_type_sprint);
        settleWithPolls();
        assertEquals(flow.getString(R.string.levelup_title_sprint_add), flow.getTitle());
        click(flow, android.R.id.button1);
        settleWithPolls();

        assertEquals(flow.getString(R.string.levelup_title_optional_user_info), flow.getTitle());
        final long userId = serverUser(stub, "ada@example.com").getLong("id");
        // The stub records the carrier account with its device number and makes that account the
        // user's payment method.
        assertEquals(PaymentSetup.MOBILE_DEVICE_NUMBER, stub.paymentSetup.carrierAccounts(userId)
                .get(0).getString("mobile_device_number"));
        assertEquals("carrier_account", stub.payments.paymentMethod(userId).getString("type"));
    }

    /** Waits for answers that the screen polls for again after a delay. */
    private static void settleWithPolls() {
        // Four rounds of settling, each followed by a one-second clock advance, cover up to four
        // delayed polls; the final settle takes the last answer.
        for (int i = 0; i < 4; i++) {
            Screens.settle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        Screens.settle();
    }

    @Test
    public void theAssimilationStepClaimsTheCampaignAndToastsItsAmount() throws Exception {
        final Activity flow = signUp("alan@example.com");
        // Skipping payment and passing the next step reaches assimilation without adding a card.
        click(flow, R.id.levelup_payment_type_skip);
        click(flow, android.R.id.button1);
        assertEquals(flow.getString(R.string.levelup_title_assimilation), flow.getTitle());

        click(flow, android.R.id.button1);

        // The toast shows the campaign's amount of $3.00, and the stub records a claim for
        // Assimilation.CAMPAIGN_ID.
        assertEquals(flow.getString(R.string.levelup_assimilation_success_message_format, "$3.00"),
                ShadowToast.getTextOfLatestToast());
        final long userId = serverUser(stub, "alan@example.com").getLong("id");
        assertEquals(Assimilation.CAMPAIGN_ID, stub.claims.of(userId).get(0).getLong("campaign_id"));
        returnToLanding(flow);
        assertEquals(Activity.RESULT_OK, shadowOf(landing).getResultCode());
    }

    @Test
    public void logOutReturnsToTheLandingAndLoggingInWithThePasswordGoesHome() throws Exception {
        storeAccount();
        // Logging out finishes the screen and may start several intents. They are read until the
        // main activity's intent appears, and that intent must have FLAG_ACTIVITY_CLEAR_TASK set.
        final Activity logout = DrawerEntries.open(R.string.levelup_navigation_label_log_out);
        Screens.settle();
        assertTrue(logout.isFinishing());
        Intent restart = Screens.next(logout);
        while (!restart.getComponent().getClassName().equals(
                logout.getString(R.string.levelup_activity_main))) {
            restart = Screens.next(logout);
        }
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Logout must leave no rows at either URI: the stored user and the cached access tokens.
        assertEquals(0, count(ContentUriBuilder.getUri(logout)));
        assertEquals(0, count(AccessTokenCacheRetriever.getOauthsUri(logout)));

        final Activity flow = openRegistration();
        type(flow, android.R.id.text1, "ada@example.com");
        click(flow, android.R.id.button1);
        // An email the server already knows takes the flow to the login step instead of the
        // sign-up form.
        assertEquals(flow.getString(R.string.levelup_title_login), flow.getTitle());
        type(flow, android.R.id.text2, "secret1");
        click(flow, android.R.id.button1);

        returnToLanding(flow);
        assertEquals(Activity.RESULT_OK, shadowOf(landing).getResultCode());
        // Logging in stores exactly one user row again.
        assertEquals(1, count(ContentUriBuilder.getUri(flow)));
        final HomeActivity home = startHome();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.levelup_home_screen_welcome_user_text, "Ada"),
                ((TextView) home.findViewById(R.id.welcome_text)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheServersError() throws Exception {
        stub.accounts.createUser("Ada", "Lovelace", "ada@example.com", "secret1");
        final Activity flow = openRegistration();
        type(flow, android.R.id.text1, "ada@example.com");
        click(flow, android.R.id.button1);
        type(flow, android.R.id.text2, "wrong-password");
        click(flow, android.R.id.button1);

        // The flow stays open, shows the server's message in a dialog and caches no token.
        assertFalse(flow.isFinishing());
        final AlertDialog dialog = dialog();
        assertEquals("Incorrect email or password.",
                shadowOf(dialog).getMessage().toString());
        assertEquals(0, count(AccessTokenCacheRetriever.getOauthsUri(flow)));
    }

    @Test
    public void forgotPasswordSendsTheResetAndToastsSuccess() throws Exception {
        stub.accounts.createUser("Ada", "Lovelace", "ada@example.com", "secret1");
        final Activity flow = openRegistration();
        type(flow, android.R.id.text1, "ada@example.com");
        click(flow, android.R.id.button1);
        // button2 on the login step starts the forgot-password screen with the email already
        // filled in.
        tap(flow, android.R.id.button2);

        final Activity forgot = Screens.start(Screens.next(flow));
        assertEquals("ada@example.com",
                ((EditText) forgot.findViewById(android.R.id.text1)).getText().toString());
        click(forgot, android.R.id.button1);

        assertEquals(forgot.getString(R.string.levelup_reset_password_success),
                ShadowToast.getTextOfLatestToast());
        // Sending the reset shows a success toast, finishes the screen and leaves the email in the
        // stub's reset list.
        assertTrue(forgot.isFinishing());
        assertEquals("ada@example.com", stub.accounts.passwordResets().get(0));
    }

    @Test
    public void signUpShowsTheErrorOfAnEmptyOrMalformedFieldAndSendsNothing() throws Exception {
        final Activity flow = openRegistration();
        // An address without a top-level domain fails the check on the device.
        type(flow, android.R.id.text1, "grace@example");
        click(flow, android.R.id.button1);
        assertEquals(flow.getString(R.string.levelup_global_error_field_email_not_valid),
                error(flow, android.R.id.text1));

        type(flow, android.R.id.text1, "grace@example.com");
        click(flow, android.R.id.button1);
        type(flow, R.id.levelup_user_first_name, "Grace");
        // The last name is left blank. Only that field gets the blank-field error, and no sign-up
        // request reaches the server.
        type(flow, android.R.id.text2, "secret1");
        click(flow, android.R.id.button1);

        assertEquals(flow.getString(R.string.levelup_global_error_field_cannot_be_blank),
                error(flow, R.id.levelup_user_last_name));
        assertNull(error(flow, R.id.levelup_user_first_name));
        assertFalse(stub.server.log().contains("POST /v15/users"));
    }

    @Test
    public void theServerRefusingTheSignUpShowsItsError() throws Exception {
        final Activity flow = openRegistration();
        type(flow, android.R.id.text1, "grace@example.com");
        click(flow, android.R.id.button1);
        type(flow, R.id.levelup_user_first_name, "Grace");
        type(flow, R.id.levelup_user_last_name, "Hopper");
        // A five-character password gets past the device, but the server refuses it, so no account
        // exists afterwards.
        type(flow, android.R.id.text2, "short");
        click(flow, android.R.id.button1);

        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Password is too short"));
        assertNull(stub.accounts.byEmail("grace@example.com"));
    }

    @Test
    public void anInvalidCardNumberShowsItsErrorAndAddsNoCard() throws Exception {
        final Activity flow = signUp("grace@example.com");
        tap(flow, R.id.levelup_payment_type_credit_card);
        // The number differs from the accepted one only in its last digit, the CVV has two digits,
        // and no expiration is chosen. Each field shows its own error, and no card request is
        // sent.
        type(flow, R.id.levelup_credit_card_number, "4111 1111 1111 1112");
        type(flow, R.id.levelup_credit_card_cvv, "12");
        click(flow, android.R.id.button1);

        assertEquals(flow.getString(R.string.levelup_cc_add_error_number),
                error(flow, R.id.levelup_credit_card_number));
        assertEquals(flow.getString(R.string.levelup_cc_add_error_cvv),
                error(flow, R.id.levelup_credit_card_cvv));
        assertEquals(flow.getString(R.string.levelup_global_error_field_cannot_be_blank),
                error(flow, R.id.levelup_credit_card_expiration));
        assertFalse(stub.server.log().contains("POST /v15/credit_cards"));
    }

    /** @return the number of rows at the URI. */
    private static int count(final android.net.Uri uri) {
        // Queries with no projection, selection or sort; the cursor is closed in finally whatever
        // getCount does.
        final android.database.Cursor cursor = RuntimeEnvironment.getApplication()
                .getContentResolver().query(uri, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
