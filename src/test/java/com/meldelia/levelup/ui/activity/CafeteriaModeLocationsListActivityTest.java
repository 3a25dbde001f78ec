/*
 * Checks that the cafeteria-mode locations list, opened from the drawer with the home screen
 * covered, shows only locations of the merchant behind the latest order, and that with no order it
 * shows the no-order view with text formatted around the app's name.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CafeteriaModeLocationsListActivityTest extends SignedInCase {

    @Before
    public void setUp() throws Exception {
        // The same device setup as the all-locations tests, run before each test.
        WebPages.placeDevice(app);
    }

    @Test
    public void listsTheLocationsOfTheMerchantOfTheLatestOrder() throws Exception {
        stub.orders.add(userId, 101, "Harbor Coffee", 500);
        // The merchant 103 order is added second, so it is the latest; every row must belong to
        // 103 and none to 101.
        stub.orders.add(userId, 103, "Corner Bakery", 700);
        final Activity screen =
                DrawerEntries.openCovering(R.string.levelup_navigation_label_cafeteria_mode);
        final List<Object> rows =
                LocationScreens.items((ListView) screen.findViewById(android.R.id.list));
        // A non-empty list is required first, so the per-row check below cannot pass with zero
        // rows.
        assertTrue(rows.size() > 0);
        for (final Object row : rows) {
            assertEquals(103, ((ProximateLocation) row).location.getMerchantId());
        }
        // With an order present, the no-orders view is GONE rather than INVISIBLE.
        assertEquals(View.GONE, screen.findViewById(
                R.id.levelup_cafeteria_mode_locations_list_no_orders).getVisibility());
    }

    @Test
    public void showsTheNoOrderViewWithoutAnOrder() throws Exception {
        final Activity screen =
                DrawerEntries.openCovering(R.string.levelup_navigation_label_cafeteria_mode);
        assertEquals(View.VISIBLE, screen.findViewById(
                R.id.levelup_cafeteria_mode_locations_list_no_orders).getVisibility());
        // The expected text is the format string filled with the app name, so it follows any
        // change to either resource.
        assertTrue(Screens.texts(screen).contains(screen.getString(
                R.string.levelup_cafeteria_mode_locations_list_no_order_text_format,
                screen.getString(R.string.app_name))));
    }
}
