package com.teldania.teldania.android;

import android.app.Activity;
import android.content.Intent;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.activity.HomeActivity;
import com.meldelia.levelup.ui.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import apistub.ApiStub;

/**
 * The app's start under Robolectric: starts the stand-in API server, points the app at it,
 * launches LauncherActivity and follows each activity it starts, printing and saving each screen.
 * Run it with the README's start command; {@code -Dstart.signedIn=true} starts with a stored
 * account, and {@code -Dstart.open=<drawer label>} opens that drawer entry from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (ApiStub stub = new ApiStub()) {
            System.out.println("Stand-in API server at " + stub.server.baseUrl());
            if (Boolean.getBoolean("start.signedIn")) {
                // Start as a user who has logged in before, with a card on the server.
                final long userId = StoredAccount.create(org.robolectric.RuntimeEnvironment
                        .getApplication(), stub.accounts, "Ada", "ada@example.com", "secret1")
                        .getLong("id");
                stub.payments.addCard(userId, "Visa", "4111111111111111", 12, 2030, false);
            }
            Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            Screens.show(activity, "0-launcher");
            final String open = System.getProperty("start.open");
            for (int step = 1; step < 10; step++) {
                Intent next = Screens.next(activity);
                if (null == next && null != open && activity instanceof HomeActivity) {
                    next = choose((HomeActivity) activity, open);
                }
                if (next == null) {
                    break;
                }
                System.out.println("Started: " + next.getComponent().getClassName());
                try {
                    activity = Screens.start(next);
                } catch (ClassNotFoundException e) {
                    System.out.println("Not built yet: " + next.getComponent().getClassName());
                    break;
                }
                Screens.show(activity, step + "-" + activity.getClass().getSimpleName());
            }
        }
    }

    /**
     * Opens the home screen's drawer and taps the entry labelled {@code label}, as the user does.
     *
     * @return the intent the entry started, or null if the drawer has no such entry.
     */
    private static Intent choose(final HomeActivity home, final String label) throws Exception {
        final DrawerLayout drawer = home.findViewById(R.id.levelup_drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        Screens.settle();
        Screens.show(home, "drawer");
        final ListView list = home.findViewById(R.id.levelup_navigation_list);
        for (int position = 0; position < list.getCount(); position++) {
            final TextView entry = (TextView) list.getAdapter().getView(position, null, list);
            if (label.contentEquals(entry.getText())) {
                list.setSelection(position);
                Screens.settle();
                final View row = list.getChildAt(position - list.getFirstVisiblePosition());
                System.out.println("Tapped drawer entry: " + label);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return Screens.next(home);
            }
        }
        System.out.println("No drawer entry: " + label);
        return null;
    }
}
