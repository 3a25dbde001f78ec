package com.meldelia.levelup.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * Opens a screen the way the user does: from the home screen, through the drawer.
 */
public final class DrawerEntries {

    /** The home screen the last drawer was opened on. */
    public static ActivityController<HomeActivity> home;

    /** Starts the home screen and opens its drawer; @return the home screen. */
    public static HomeActivity openDrawer() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        Screens.settle();
        final DrawerLayout drawer = home.get().findViewById(R.id.levelup_drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        Screens.settle();
        return home.get();
    }

    /** @return the view of the drawer's fragment entry tagged {@code tag}, on a new home screen. */
    public static View fragmentEntry(final String tag) {
        return openDrawer().getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** @return the screen the drawer entry labelled {@code labelResId} starts. */
    public static Activity open(final int labelResId) throws ClassNotFoundException {
        return Screens.start(choose(labelResId));
    }

    /**
     * Like {@link #open}, but the home screen goes to the background (paused and stopped), as it
     * does when another screen covers it.
     */
    public static Activity openCovering(final int labelResId) throws ClassNotFoundException {
        final Intent next = choose(labelResId);
        home.pause().stop();
        return Screens.start(next);
    }

    /** Chooses the drawer entry labelled {@code labelResId}; @return the intent it started. */
    private static Intent choose(final int labelResId) {
        final HomeActivity activity = openDrawer();
        final int position = Arrays.asList(activity.getResources()
                .getStringArray(R.array.navigation_payment_eligible_activity_labels))
                .indexOf(activity.getString(labelResId));
        final ListView list = activity.findViewById(R.id.levelup_navigation_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        return Screens.next(activity);
    }

    private DrawerEntries() {
    }
}
