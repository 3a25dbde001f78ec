/*
 * Drives the all-locations list the way a user does: opened from the drawer with the home screen
 * covered, then filtered by category, by search text, through a rotation, into a row's details and
 * onto the map. Each test reads the list rows through LocationScreens.items and waits on
 * Screens.settle after every action, so pending requests and filtering finish before anything is
 * asserted.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllLocationsListActivityTest extends SignedInCase {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each screen opens with the same WebPages device setup and the
        // same 24 locations.
        WebPages.placeDevice(app);
    }

    private Activity open() throws Exception {
        // Uses openCovering, so the home screen is paused and stopped before the list starts, as
        // when another screen covers it.
        return DrawerEntries.openCovering(R.string.levelup_navigation_label_all_locations);
    }

    private static List<Object> rows(final Activity screen) {
        return LocationScreens.items((ListView) screen.findViewById(android.R.id.list));
    }

    /**
     * Expands the search action view and sets the query without submitting it, then settles so the
     * filtered rows exist before the caller reads them.
     */
    private static void search(final Activity screen, final String text) {
        final MenuItem item =
                LocationScreens.menu(screen).findItem(R.id.levelup_places_list_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        Screens.settle();
    }

    @Test
    public void filtersByCategoryAndBySearchText() throws Exception {
        final Activity screen = open();
        // 24 is the whole unfiltered set, and it is the count later tests compare against.
        assertEquals(24, rows(screen).size());
        assertTrue(Screens.texts(screen).contains("Near you (within 0.2 mi)"));

        // The navigation list: "All locations", then the categories by name (Bakery first).
        ((AppCompatActivity) screen).getSupportActionBar().setSelectedNavigationItem(1);
        // Settling lets the category filter apply; of the 24 rows, 8 remain, all from one
        // merchant.
        Screens.settle();
        final List<Object> bakeries = rows(screen);
        assertEquals(8, bakeries.size());
        for (final Object row : bakeries) {
            assertEquals("Corner Bakery", ((ProximateLocation) row).location.getMerchantName());
        }

        ((AppCompatActivity) screen).getSupportActionBar().setSelectedNavigationItem(0);
        // Category 0 is restored first, so the search runs over every location and not only the
        // bakeries.
        search(screen, "green");
        final List<Object> found = rows(screen);
        assertEquals(8, found.size());
        for (final Object row : found) {
            assertEquals("Green Table", ((ProximateLocation) row).location.getMerchantName());
        }
    }

    @Test
    public void aRotationWhileTheFirstRequestLoadsStillFillsTheList() throws Exception {
        // The activity is created and started but not resumed or settled, so recreate() happens
        // while the first request is still pending.
        final ActivityController<AllLocationsListActivity> controller =
                Robolectric.buildActivity(AllLocationsListActivity.class).create().start();
        controller.recreate();
        Screens.settle();
        // After settling, the recreated activity must still show all 24 rows, so the result of the
        // request begun before recreation has to reach it.
        assertEquals(24, rows(controller.get()).size());
    }

    @Test
    public void aSearchWithNoMatchShowsTheEmptyState() throws Exception {
        final Activity screen = open();
        search(screen, "no such place");
        assertEquals(0, rows(screen).size());
        // With no rows, the list's empty view is shown together with the empty-list text.
        assertEquals(View.VISIBLE, screen.findViewById(android.R.id.empty).getVisibility());
        assertTrue(Screens.texts(screen).contains(
                screen.getString(R.string.levelup_locations_list_empty)));
    }

    @Test
    public void aRowOpensTheFullDetailsWithWebLinksCreditAndLoyalty() throws Exception {
        // The order at merchant 102 is what the details screen later counts as one order here.
        stub.orders.add(userId, 102, "Green Table", 2500);
        final Activity screen = open();
        final ListView list = screen.findViewById(android.R.id.list);
        int position = 0;
        // Walks the positions until the row for location id 1; positions whose item is null are
        // skipped along with rows of other locations.
        while (null == list.getItemAtPosition(position)
                || 1 != ((ProximateLocation) list.getItemAtPosition(position)).location.getId()) {
            position++;
        }
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // Screens.next returns the intent the click started, and Screens.start launches it as the
        // next screen.
        final Activity details = Screens.start(Screens.next(screen));
        assertEquals(LocationFullDetailsActivity.class, details.getClass());
        final List<String> texts = Screens.texts(details);
        assertTrue(texts.toString(), texts.contains("Green Table #1"));
        assertTrue(texts.contains("(617) 555-0001"));
        assertTrue(texts.contains("Menu"));
        assertTrue(texts.contains("Website"));
        assertTrue(texts.contains("$2.00 credit available"));
        assertTrue(texts.contains("Orders here: 1. Next reward: 50%"));
    }

    @Test
    public void theMapShowsAMarkerPerLocationAndAnInfoWindowOpensItsDetails() throws Exception {
        final Activity screen = open();
        // Switches to the map through the list's options menu, then settles so the map view is
        // laid out.
        LocationScreens.menu(screen).performIdentifierAction(R.id.levelup_places_list_map, 0);
        Screens.settle();
        final MapView mapView = screen.findViewById(R.id.levelup_locations_map);
        final GoogleMap[] map = new GoogleMap[1];
        // The map comes through an async callback, so it is stored in a one-element array a lambda
        // may write to, and the settle after it lets the callback run.
        mapView.getMapAsync(googleMap -> map[0] = googleMap);
        Screens.settle();
        final List<Marker> markers = map[0].getMarkers();
        assertEquals(24, markers.size());
        assertEquals("Green Table", markers.get(0).getTitle());
        // The marker snippet carries the distance from the device, the same 0.2 mi as the list's
        // nearby heading.
        assertEquals("0.2 mi", markers.get(0).getSnippet());
        assertTrue(Screens.texts(screen).contains("Showing 24 places"));

        // Clicking the first marker's info window must open that location's full details.
        map[0].clickInfoWindow(markers.get(0));
        final Activity details = Screens.start(Screens.next(screen));
        assertEquals(LocationFullDetailsActivity.class, details.getClass());
        assertTrue(Screens.texts(details).contains("Green Table #1"));
    }
}
