package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.teldania.teldania.android.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apistub.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class CafeteriaModeLocationsListActivityTest {

    private ApiStub stub;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        Screens.resetDatabase();
        stub = new ApiStub();
        user = LocationScreens.signInAtCenter(stub);
    }

    @After
    public void tearDown() {
        stub.close();
    }

    @Test
    public void listsTheLocationsOfTheMerchantOfTheLatestOrder() throws Exception {
        stub.orders.add(user.getLong("id"), 101, "Harbor Coffee", 500);
        stub.orders.add(user.getLong("id"), 103, "Corner Bakery", 700);
        final Activity screen =
                LocationScreens.openFromDrawer(R.string.levelup_navigation_label_cafeteria_mode);
        final List<Object> rows =
                LocationScreens.items((ListView) screen.findViewById(android.R.id.list));
        assertTrue(rows.size() > 0);
        for (final Object row : rows) {
            assertEquals(103, ((ProximateLocation) row).location.getMerchantId());
        }
        assertEquals(View.GONE, screen.findViewById(
                R.id.levelup_cafeteria_mode_locations_list_no_orders).getVisibility());
    }

    @Test
    public void showsTheNoOrderViewWithoutAnOrder() throws Exception {
        final Activity screen =
                LocationScreens.openFromDrawer(R.string.levelup_navigation_label_cafeteria_mode);
        assertEquals(View.VISIBLE, screen.findViewById(
                R.id.levelup_cafeteria_mode_locations_list_no_orders).getVisibility());
        assertTrue(Screens.texts(screen).contains(screen.getString(
                R.string.levelup_cafeteria_mode_locations_list_no_order_text_format,
                screen.getString(R.string.app_name))));
    }
}
