/*
 * Robolectric tests of the home screen, each building it through startHome and then checking where
 * it routes, what it shows or what it asks the stub server for. A logged-out start must hand off
 * to the landing screen for a result. The other tests first call storeAccount, so the screen stays
 * up and loads the user. The drawer tests read entries on the built home screen or go through
 * DrawerEntries.open, which gives back the activity that an entry starts.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.RequestRetryingErrorDialogFragment;
import com.meldelia.levelup.ui.util.RequestCode;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.StandInCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import apistub.Assimilation;
import apistub.Errors;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends StandInCase {

    /**
     * Runs the activity through its full setup and then settles pending work, so requests and
     * follow-up screens started during startup are finished before any assertion reads them.
     */
    private HomeActivity startHome() {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.settle();
        return home;
    }

    @Test
    public void loggedOutOpensLandingWithTheTutorialOnlyOnFirstStart() throws Exception {
        final HomeActivity home = startHome();
        final ShadowActivity.IntentForResult landing =
                shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoggedOutLandingActivity.class.getName(),
                landing.intent.getComponent().getClassName());
        // The landing screen must be started for a result with the LOGGED_OUT_LANDING request
        // code, not with a plain start.
        assertEquals(RequestCode.LOGGED_OUT_LANDING.code, landing.requestCode);

        // The first landing start must lead to the onboarding tutorial, which shows its skip text
        // and finishes when its button is tapped.
        final Activity first = Screens.start(landing.intent);
        final Intent tutorialIntent = Screens.next(first);
        assertEquals(OnboardingTutorialActivity.class.getName(),
                tutorialIntent.getComponent().getClassName());
        final Activity tutorial = Screens.start(tutorialIntent);
        assertTrue(Screens.texts(tutorial).contains(tutorial.getString(R.string.levelup_tutorial_skip)));
        tutorial.findViewById(R.id.levelup_activity_onboarding_tutorial_button).performClick();
        assertTrue(tutorial.isFinishing());

        // Takes any intents left on the first landing screen until Screens.next gives null. A
        // second landing start must then ask for no next screen, which shows the tutorial opens
        // only on the first start.
        while (null != Screens.next(first)) {
            continue;
        }
        final Activity second = Screens.start(landing.intent);
        assertNull(Screens.next(second));
    }

    @Test
    public void loggedInRefreshesTheUserAndWelcomesByFirstName() throws Exception {
        // With an account stored, the home screen starts no other activity and fetches the current
        // user. The welcome text is the format string filled with the first name "Ada" from that
        // reply.
        storeAccount();
        final HomeActivity home = startHome();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(stub.server.log().contains("GET /v15/users/me"));
        final TextView welcome = home.findViewById(R.id.welcome_text);
        assertEquals(home.getString(R.string.levelup_home_screen_welcome_user_text, "Ada"),
                welcome.getText().toString());
    }

    @Test
    public void refreshErrorShowsTheErrorDialog() throws Exception {
        storeAccount();
        // Routes the user request to a 500 reply before the screen starts, so the very first
        // refresh fails.
        stub.server.route("GET", "/v15/users/me", call -> Errors.reply(500, "Server unavailable"));
        final HomeActivity home = startHome();
        // The dialog is found by its class name, used as the fragment tag, and it must be both
        // added and showing.
        final DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(RequestRetryingErrorDialogFragment.class.getName());
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void drawerOpensAndListsTheNavigationEntries() throws Exception {
        // Adds a card for the stored account's id before startup, so the drawer lists the
        // payment-eligible labels and shows the card line ending in 1111.
        stub.payments.addCard(storeAccount().getLong("id"), "Visa", "4111111111111111", 12, 2030,
                false);
        final HomeActivity home = startHome();
        final DrawerLayout drawer = home.findViewById(R.id.levelup_drawer_layout);
        // Opens the drawer without animation, then settles so that it reports open.
        drawer.openDrawer(Gravity.START, false);
        Screens.settle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        final String[] labels =
                home.getResources().getStringArray(R.array.navigation_payment_eligible_activity_labels);
        final ListView list = home.findViewById(R.id.levelup_navigation_list);
        assertEquals(labels.length, list.getAdapter().getCount());
        // Each adapter row must show the matching label from the string array, in the same order.
        for (int i = 0; i < labels.length; i++) {
            final TextView row = (TextView) list.getAdapter().getView(i, null, list);
            assertEquals(labels[i], row.getText().toString());
        }
        assertTrue(Screens.texts(home).contains("Visa ending in 1111"));
        // The last entry is laid out on screen once the drawer's list scrolls to it.
        list.setSelection(labels.length - 1);
        Screens.settle();
        // A ListView's children cover only the rows on screen, so the last entry's child index is
        // its position minus the first visible position. For example, with 8 labels and first
        // visible position 3, the child index is 7 - 3 = 4.
        final View logOut = list.getChildAt(labels.length - 1 - list.getFirstVisiblePosition());
        assertEquals(home.getString(R.string.levelup_navigation_label_log_out),
                ((TextView) logOut).getText().toString());
        final Rect onScreen = new Rect();
        // A nonzero visible height proves the row actually lies on screen, not only in the
        // adapter.
        assertTrue(logOut.getGlobalVisibleRect(onScreen) && onScreen.height() > 0);
    }

    @Test
    public void welcomeOfferEntryClaimsTheAssimilationCampaignAndToastsItsAmount() throws Exception {
        final long userId = storeAccount().getLong("id");
        final Activity offer = DrawerEntries.open(R.string.levelup_navigation_label_assimilation);
        assertTrue(offer instanceof AssimilationActivity);
        // The positive button claims the offer. The toast must carry the formatted amount "$3.00",
        // the user's first recorded claim must hold Assimilation.CAMPAIGN_ID, and the offer screen
        // must finish.
        offer.findViewById(android.R.id.button1).performClick();
        Screens.settle();
        assertEquals(offer.getString(R.string.levelup_assimilation_success_message_format, "$3.00"),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Assimilation.CAMPAIGN_ID, stub.claims.of(userId).get(0).getLong("campaign_id"));
        assertTrue(offer.isFinishing());
    }
}
