/*
 * Tests of the locations list opened from the drawer, after WebPages.placeDevice sets where the
 * device is. The first page holds Locations.PAGE_SIZE entries from the stub. The LocationScreens
 * helpers read the list's items, skipping null ones, and scroll the list to its end to load more.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

import apistub.Locations;

@RunWith(RobolectricTestRunner.class)
public class LocationsListActivityTest extends SignedInCase {

    @Before
    public void setUp() throws Exception {
        WebPages.placeDevice(app);
    }

    @Test
    public void listsTheNearestLocationsFirstWithTheirDistances() throws Exception {
        final Activity screen =
                DrawerEntries.openCovering(R.string.levelup_navigation_label_locations);
        final ListView list = screen.findViewById(android.R.id.list);
        final List<Object> items = LocationScreens.items(list);
        assertEquals(Locations.PAGE_SIZE, items.size());
        // Each distance must be at least the one before it, and starting at -1 lets the first row
        // pass for any distance of zero or more.
        float previous = -1;
        for (final Object item : items) {
            final ProximateLocation location = (ProximateLocation) item;
            assertTrue(location.distance >= previous);
            previous = location.distance;
        }
        final ProximateLocation nearest = (ProximateLocation) items.get(0);
        // The first row must be location id 1, with its merchant name and a distance of "0.2 mi"
        // shown on screen.
        assertEquals(1, nearest.location.getId());
        assertTrue(Screens.texts(screen).contains(nearest.location.getMerchantName()));
        assertTrue(Screens.texts(screen).contains("0.2 mi"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        final Activity screen =
                DrawerEntries.openCovering(R.string.levelup_navigation_label_locations);
        final ListView list = screen.findViewById(android.R.id.list);
        // Scrolls to the end twice, loading pages 2 and 3. The list must then hold 24 items, the
        // last with id 24.
        for (int page = 2; page <= 3; page++) {
            LocationScreens.scrollToEnd(list);
        }
        final List<Object> items = LocationScreens.items(list);
        assertEquals(24, items.size());
        assertEquals(24, ((ProximateLocation) items.get(23)).location.getId());
    }

    @Test
    public void aRowOpensTheLocationsDetails() throws Exception {
        final Activity screen =
                DrawerEntries.openCovering(R.string.levelup_navigation_label_locations);
        final ListView list = screen.findViewById(android.R.id.list);
        // Clicking the first row starts the details screen, which must show that location's
        // street, city line, phone number and hours.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        final Activity details = Screens.start(Screens.next(screen));
        assertEquals(LocationDetailsActivity.class, details.getClass());
        final List<String> texts = Screens.texts(details);
        assertTrue(texts.toString(), texts.contains("10 Main Street"));
        assertTrue(texts.contains("Boston, MA 02108"));
        assertTrue(texts.contains("(617) 555-0001"));
        assertTrue(texts.contains("Mon-Fri 7am-7pm"));
    }
}
