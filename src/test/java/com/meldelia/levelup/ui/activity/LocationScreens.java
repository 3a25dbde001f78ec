package com.meldelia.levelup.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.StoredAccount;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistub.ApiStub;
import apistub.Locations;

/**
 * What the locations tests share: a signed-in user at the centre of the stand-in's locations, the
 * way from the home screen's drawer to a locations screen, a list's items and scrolling, and an
 * action bar's menu.
 */
final class LocationScreens {

    /** Stores an account and sets the device's location at the stand-in's centre. */
    static JSONObject signInAtCenter(final ApiStub stub) throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Locations.CENTER_LATITUDE);
        location.setLongitude(Locations.CENTER_LONGITUDE);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        final LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return StoredAccount.create(context, stub.accounts, "Ada", "ada@example.com", "secret1");
    }

    /**
     * Opens a screen from the home screen's drawer entry labelled {@code labelResId}; home is
     * paused and stopped, as starting another screen does.
     */
    static Activity openFromDrawer(final int labelResId) throws ClassNotFoundException {
        final ActivityController<HomeActivity> home =
                Robolectric.buildActivity(HomeActivity.class).setup();
        Screens.settle();
        final DrawerLayout drawer = home.get().findViewById(R.id.levelup_drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        Screens.settle();
        final int position = Arrays.asList(home.get().getResources()
                .getStringArray(R.array.navigation_payment_eligible_activity_labels))
                .indexOf(home.get().getString(labelResId));
        final ListView list = home.get().findViewById(R.id.levelup_navigation_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        final Intent intent = Screens.next(home.get());
        home.pause().stop();
        return Screens.start(intent);
    }

    /** Scrolls a list to its last row, as the user's fling does, and lets it lay out. */
    static void scrollToEnd(final ListView list) {
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        Screens.settle();
    }

    /** @return the items of a list, without its headers, footers and section rows. */
    static List<Object> items(final ListView list) {
        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            final Object item = list.getItemAtPosition(i);
            if (null != item) {
                items.add(item);
            }
        }
        return items;
    }

    /** @return the menu of the activity's action bar. */
    static Menu menu(final Activity activity) {
        final Toolbar toolbar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return toolbar.getMenu();
    }

    private LocationScreens() {
    }
}
