package com.meldelia.levelup.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import com.teldania.teldania.android.StoredAccount;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiStub;
import apistub.Locations;

/**
 * What the locations tests share: a signed-in user at the centre of the stand-in's locations, a
 * list's items and an action bar's menu.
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
