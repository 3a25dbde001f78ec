package com.meldelia.levelup.ui.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;

import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * Opens a screen the way the user does: from the home screen, through the drawer entry with the
 * given label.
 */
final class DrawerEntries {

    /** @return the screen the drawer entry labelled {@code labelResId} starts. */
    static Activity open(final int labelResId) throws ClassNotFoundException {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.settle();
        final DrawerLayout drawer = home.findViewById(R.id.levelup_drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        Screens.settle();
        final int position = Arrays.asList(home.getResources()
                .getStringArray(R.array.navigation_payment_eligible_activity_labels))
                .indexOf(home.getString(labelResId));
        final ListView list = home.findViewById(R.id.levelup_navigation_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        return Screens.start(Screens.next(home));
    }

    private DrawerEntries() {
    }
}
