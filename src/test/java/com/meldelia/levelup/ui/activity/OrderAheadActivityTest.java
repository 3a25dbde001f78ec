/*
 * Drives OrderAheadActivity against the stub server. It covers choosing the nearest pickup
 * location, choosing options, filling the cart, pricing with tip and ready time, delivery
 * addresses, reordering, cart expiry and server errors. startWithMenu opens the screen from the
 * drawer and waits for the menu. click finds visible text and taps its clickable owner.
 * settleUntil pumps Screens.settle until a condition holds. cart and lastOrder read back the cart
 * content provider and the server's placed orders. Each test starts with the device placed by
 * setUp, so the chosen location is predictable.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldelia.levelup.core.model.orderahead.MenuItem;
import com.meldelia.levelup.core.model.orderahead.MenuOptionGroup;
import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;
import com.meldelia.levelup.core.model.factory.json.orderahead.MenuJsonFactory;
import com.meldelia.levelup.core.storage.provider.CartItemContract;
import com.meldelia.levelup.core.storage.provider.OrderAheadConfigurationMapper;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.AbstractAddDeliveryAddressFragment;
import com.meldelia.levelup.ui.fragment.dialog.BasicDialogFragment;
import com.meldelia.levelup.ui.fragment.orderahead.AbstractOrderAheadMenuFragment;
import com.meldelia.levelup.ui.fragment.orderahead.OrderAheadReviewOrderFragment;
import com.meldelia.levelup.ui.util.ResponseErrorDialog;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import apistub.Errors;
import apistub.OrderAhead;

/** A tall screen, so that every row of the review shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class OrderAheadActivityTest extends SignedInCase {

    /**
     * Runs before each test, so the nearest-location choice made when the screen starts always
     * sees the same device position.
     */
    @Before
    public void setUp() throws Exception {
        // The device stands at the center of the stand-in's locations, next to location 1.
        WebPages.placeDevice(app);
    }

    @Test
    public void startPicksTheNearestPickupLocationAndShowsTheMenuTabs() throws Exception {
        final OrderAheadActivity activity = startWithMenu();
        final List<String> texts = Screens.texts(activity);
        assertTrue(texts.toString(), texts.contains("10 Main Street"));
        assertTrue(texts.contains("Drinks") && texts.contains("Food"));
        assertTrue(texts.contains("Coffee") && texts.contains("Latte"));
        // The menu is fetched for location 1, which shows that the nearest location was picked.
        assertTrue(stub.server.log().contains("GET /v15/order_ahead/locations/1/menu"));
    }

    @Test
    public void itemWithAnEmptyRequiredGroupShowsItsErrorThenGoesIntoTheCart() throws Exception {
        final OrderAheadActivity activity = startWithMenu();
        click(activity, "Latte");
        // The required milk group of Latte has no default, so the item opens with this error and
        // adding is refused, leaving the cart empty.
        assertTrue(Screens.texts(activity).contains("Choices needed. Check the options in red."));
        click(activity, "Add to cart ($3.75)");
        assertEquals(0, cart().size());

        click(activity, "Oat");
        // Choosing Oat raises the price from $3.75 to $4.35, so that option costs 60 cents.
        click(activity, "Add to cart ($4.35)");
        settleUntil(() -> Screens.texts(activity).contains("Review order ($4.35)"));
        final List<OrderAheadCartItem> cart = cart();
        assertEquals(1, cart.size());
        // The cart line holds only the chosen option id 34, and its description is the chosen
        // option's name.
        assertEquals(Collections.singletonList(34L), cart.get(0).getOptionIds());
        assertEquals("Oat", cart.get(0).getDescription());
    }

    @Test
    public void aChoiceInAOneChoiceGroupReplacesItsDefault() throws Exception {
        final OrderAheadActivity activity = startWithMenu();
        click(activity, "Coffee");
        // Large replaces the default of its one-choice group, so only id 32 is stored and the
        // default's id is not.
        click(activity, "Large");
        click(activity, "Add to cart ($3.00)");
        settleUntil(() -> Screens.texts(activity).contains("Review order ($3.00)"));
        assertEquals(Collections.singletonList(32L), cart().get(0).getOptionIds());
    }

    @Test
    public void reviewShowsTheServersPricesTakesATipAndReadyTimeAndCompletes() throws Exception {
        final OrderAheadActivity activity = startWithMenu();
        addLatteWithOat(activity);
        openReview(activity);
        // 435 cents, tax 6.25 % = 27, tip 0 %, total 462.
        assertTrue(Screens.texts(activity).toString(),
                Screens.texts(activity).containsAll(Arrays.asList("$4.35", "$0.27", "$4.62")));

        final Spinner tip = activity.findViewById(R.id.levelup_order_ahead_review_order_summary_tip_picker);
        // Index 3 gives a tip of $0.87, which is 20 % of $4.35, and 4.35 + 0.27 + 0.87 = 5.49.
        tip.setSelection(3);
        settleUntil(() -> Screens.texts(activity).contains("Place order ($5.49)"));
        assertTrue(Screens.texts(activity).contains("$0.87"));

        final Spinner readyTime =
                activity.findViewById(R.id.levelup_order_ahead_review_order_ready_time_picker_spinner);
        // Picking a ready time sends the order again, so the test waits until the server's last
        // order has ready_at and the total is shown again.
        readyTime.setSelection(2);
        settleUntil(() -> lastOrder().has("ready_at"));
        settleUntil(() -> Screens.texts(activity).contains("Place order ($5.49)"));

        click(activity, "Place order ($5.49)");
        // Completing starts the next screen; it is started by hand and must show the order number
        // and the final total.
        settleUntil(() -> null != shadowOf(activity).peekNextStartedActivity());
        final Activity completed = Screens.start(Screens.next(activity));
        assertTrue(Screens.texts(completed).contains("Order #1001"));
        assertTrue(Screens.texts(completed).contains("$5.49"));
        // A completed order empties the cart.
        assertEquals(0, cart().size());
    }

    @Test
    public void deliveryAddsAnAddressPicksItAndOrders() throws Exception {
        final OrderAheadActivity activity = startWithMenu();
        activity.findViewById(R.id.levelup_order_ahead_delivery_button).performClick();
        settleUntil(() -> null != fragment(activity, AbstractAddDeliveryAddressFragment.class));

        // Submitting the empty form sets the blank-field error on the street field and keeps the
        // form open.
        activity.findViewById(android.R.id.button1).performClick();
        final EditText street = activity.findViewById(R.id.levelup_delivery_address_street_address);
        assertEquals(activity.getString(R.string.levelup_global_error_field_cannot_be_blank),
                street.getError().toString());
        street.setText("1 Harbor Way");
        ((EditText) activity.findViewById(R.id.levelup_delivery_address_locality)).setText("Boston");
        ((EditText) activity.findViewById(R.id.levelup_delivery_address_region)).setText("MA");
        ((EditText) activity.findViewById(R.id.levelup_delivery_address_postal_code)).setText("02110");
        // The second submit saves the address and returns to the menu, where the new address is
        // listed.
        activity.findViewById(android.R.id.button1).performClick();
        settleUntil(() -> Screens.texts(activity).contains("1 Harbor Way")
                && Screens.texts(activity).contains("Latte"));

        // After the first tap on the address its locality line shows, and after the second tap the
        // menu is back.
        click(activity, "1 Harbor Way");
        settleUntil(() -> Screens.texts(activity).contains("Boston, MA 02110"));
        click(activity, "1 Harbor Way");
        settleUntil(() -> Screens.texts(activity).contains("Latte"));

        addLatteWithOat(activity);
        openReview(activity);
        // No tip was chosen, so the delivery total equals the pickup total of $4.62.
        click(activity, "Place order ($4.62)");
        settleUntil(() -> null != shadowOf(activity).peekNextStartedActivity());
        final JSONObject order = lastOrder();
        assertEquals("delivery", order.getString("fulfillment_type"));
        // The order must point at the user's first saved address by its id.
        assertEquals(stub.orderAhead.addressesOfUser(userId).get(0).getLong("id"),
                order.getLong("user_address_id"));
    }

    @Test
    public void suggestedPastOrderRecreatesTheCart() throws Exception {
        // Seeds a completed pickup order of two of item 13 with option 35, so the menu can offer
        // it again as a suggestion.
        stub.orderAhead.completeOrder(userId, new JSONObject().put("location_id", 1)
                .put("fulfillment_type", "pickup").put("tip_percent", 0)
                .put("items", new JSONArray().put(new JSONObject().put("item", new JSONObject()
                        .put("menu_item_id", 13).put("option_ids", new JSONArray().put(35))
                        .put("quantity", 2)))));
        final OrderAheadActivity activity = startWithMenu();
        click(activity, "Bagel");
        // Tapping the suggestion goes straight to the review with both items priced, without
        // visiting the item screen.
        settleUntil(() -> null != fragment(activity, OrderAheadReviewOrderFragment.class)
                && Screens.texts(activity).contains("$6.50"));
        final List<OrderAheadCartItem> cart = cart();
        assertEquals(1, cart.size());
        assertEquals(13L, cart.get(0).getMenuItemId());
        assertEquals(2, cart.get(0).getQuantity());
        assertEquals(Collections.singletonList(35L), cart.get(0).getOptionIds());
    }

    @Test
    public void optionGroupsCheckTheirMinimumAndMaximum() throws Exception {
        // Parses the default menu JSON without any screen; the milk group is the first group of
        // the second drink.
        final List<MenuItem> drinks = new MenuJsonFactory().from(new JSONObject()
                .put("menu", OrderAhead.defaultMenu()).toString()).getCategories().get(0).getItems();
        final MenuOptionGroup milk = drinks.get(1).getOptionGroups().get(0);
        assertTrue(milk.isSelectOne());
        // The select-one group rejects both no choice and two choices, and accepts exactly one.
        assertTrue(!milk.validateSelectedOptionIds(Collections.<Long>emptyList()));
        assertTrue(milk.validateSelectedOptionIds(Collections.singletonList(34L)));
        assertTrue(!milk.validateSelectedOptionIds(Arrays.asList(33L, 34L)));
        // The first food item's first group accepts both no choice and two choices.
        final MenuOptionGroup extras = new MenuJsonFactory().from(new JSONObject()
                .put("menu", OrderAhead.defaultMenu()).toString()).getCategories().get(1)
                .getItems().get(0).getOptionGroups().get(0);
        assertTrue(extras.validateSelectedOptionIds(Collections.<Long>emptyList()));
        assertTrue(extras.validateSelectedOptionIds(Arrays.asList(35L, 36L)));
    }

    @Test
    public void aCartLeftForADayIsCleared() throws Exception {
        // A cart line is written straight into the provider, and then its add time is backdated
        // one day plus one millisecond so it is just past the limit.
        putCartLine(12, 34);
        final ContentValues stamp = new ContentValues();
        stamp.put("last_cart_add_at", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) - 1);
        app.getContentResolver().update(OrderAheadConfigurationMapper.contentUri(app), stamp,
                null, null);
        // Starting the screen clears the expired cart.
        startWithMenu();
        settleUntil(() -> cart().isEmpty());
        assertEquals(0, cart().size());
    }

    @Test
    public void submittingACartTheMenuNoLongerHasShowsCartInvalidAndClearsIt() throws Exception {
        // Item 99 is not on the menu, so sending the cart for review makes it invalid.
        putCartLine(99, 34);
        final OrderAheadActivity activity = startWithMenu();
        activity.findViewById(R.id.levelup_order_ahead_cart_review_order).performClick();
        // The invalid-cart dialog is found by BasicDialogFragment's class name followed by a
        // suffix, and the cart is then emptied without any order being placed.
        settleUntil(() -> null != dialog(activity,
                BasicDialogFragment.class.getName() + ".CART_INVALID_ERROR_DIALOG"));
        settleUntil(() -> cart().isEmpty());
        assertTrue(stub.orderAhead.placedOrders().isEmpty());
    }

    @Test
    public void aServerErrorWhilePricingOffersToClearTheCart() throws Exception {
        // The pattern matches any order id made of hex digits and dashes, so pricing any order
        // returns a 500 with this message.
        stub.server.route("GET", "/v15/order_ahead/orders/[0-9a-f-]+",
                call -> Errors.reply(500, "The kitchen is closed."));
        final OrderAheadActivity activity = startWithMenu();
        addLatteWithOat(activity);
        activity.findViewById(R.id.levelup_order_ahead_cart_review_order).performClick();
        settleUntil(() -> null != dialog(activity,
                OrderAheadReviewOrderFragment.ClearCartDialogFragment.class.getName()));
        // The message is searched in the dialog's own window, because dialogs are not part of the
        // activity's view tree.
        final View message = find(dialog(activity, OrderAheadReviewOrderFragment
                .ClearCartDialogFragment.class.getName()).getDialog().getWindow().getDecorView(),
                "The kitchen is closed.");
        assertNotNull(message);
    }

    @Test
    public void aServerErrorWhileCompletingShowsTheError() throws Exception {
        // Only completion fails; pricing still works, so the review opens normally.
        stub.server.route("POST", "/v15/order_ahead/orders/[0-9a-f-]+/completion",
                call -> Errors.reply(500, "Payment declined."));
        final OrderAheadActivity activity = startWithMenu();
        addLatteWithOat(activity);
        openReview(activity);
        click(activity, "Place order ($4.62)");
        settleUntil(() -> null != dialog(activity, ResponseErrorDialog.class.getName()));
        // A failed completion keeps the cart line.
        assertEquals(1, cart().size());
    }

    /**
     * Waits until the menu fragment is resumed and Latte is visible, because the menu is loaded
     * from the server after the activity starts.
     */
    private OrderAheadActivity startWithMenu() throws Exception {
        final OrderAheadActivity activity = (OrderAheadActivity) DrawerEntries.open(
                R.string.levelup_navigation_label_order_ahead);
        settleUntil(() -> null != fragment(activity, AbstractOrderAheadMenuFragment.class)
                && Screens.texts(activity).contains("Latte"));
        return activity;
    }

    /**
     * Leaves one Latte with Oat in the cart at $4.35, the state most review tests start from.
     */
    private void addLatteWithOat(final OrderAheadActivity activity) {
        click(activity, "Latte");
        click(activity, "Oat");
        click(activity, "Add to cart ($4.35)");
        settleUntil(() -> Screens.texts(activity).contains("Review order ($4.35)"));
    }

    private void openReview(final OrderAheadActivity activity) {
        activity.findViewById(R.id.levelup_order_ahead_cart_review_order).performClick();
        // The submit button may not exist yet, because the review fragment is not yet shown, so
        // null counts as not ready.
        settleUntil(() -> {
            final TextView submit =
                    activity.findViewById(R.id.levelup_order_ahead_review_order_submit_button);
            return null != submit && submit.getText().toString().startsWith("Place order");
        });
    }

    /**
     * Writes a cart row directly with a fixed amount of 435 cents; option_ids is stored as the
     * bytes of a JSON array text, for example "[34]".
     */
    private void putCartLine(final long menuItemId, final long optionId) {
        final ContentValues values = new ContentValues();
        values.put("amount", 435);
        values.put("description", "Oat");
        values.put("menu_item_id", menuItemId);
        values.put("name", "Latte");
        values.put("option_ids", ("[" + optionId + "]").getBytes());
        values.put("quantity", 1);
        app.getContentResolver().insert(CartItemContract.contentUri(app), values);
    }

    /**
     * Reads every cart row through CartItemContract.fromCursor; the cursor is closed when done.
     */
    private List<OrderAheadCartItem> cart() {
        final List<OrderAheadCartItem> items = new java.util.ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(CartItemContract.contentUri(app),
                null, null, null, null)) {
            while (cursor.moveToNext()) {
                items.add(CartItemContract.fromCursor(cursor));
            }
        }
        return items;
    }

    /**
     * Returns the newest order the server holds; with none, get(-1) throws.
     */
    private JSONObject lastOrder() {
        final List<JSONObject> orders = stub.orderAhead.placedOrders();
        return orders.get(orders.size() - 1);
    }

    /**
     * Only a resumed fragment counts, so a wait on it passes once the fragment is on screen, not
     * merely added.
     */
    private static Fragment fragment(final OrderAheadActivity activity, final Class<?> type) {
        for (final Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Returns null when no fragment has that tag; the cast fails if the tagged fragment is not a
     * DialogFragment.
     */
    private static DialogFragment dialog(final OrderAheadActivity activity, final String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Clicks the clickable view that holds the visible text. */
    private static void click(final Activity activity, final String text) {
        final View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + Screens.texts(activity), view);
        View target = view;
        // Climbs from the text view towards the root until a clickable view is found. A row inside
        // an AdapterView is instead tapped through performItemClick with its position and id, so
        // the list's item listener fires.
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                final AdapterView<?> list = (AdapterView<?>) target.getParent();
                final int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                Screens.settle();
                return;
            }
            target = (View) target.getParent();
        }
        // If no clickable ancestor exists, the topmost view reached is clicked.
        target.performClick();
        Screens.settle();
    }

    /**
     * Depth-first search in child order that returns the first visible TextView whose text matches
     * exactly. A gone or invisible view hides its whole subtree.
     */
    private static View find(final View view, final String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Allows at most 20 settle rounds, then fails the test if the condition still does not hold.
     */
    private static void settleUntil(final BooleanSupplier condition) {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            Screens.settle();
        }
        assertTrue("condition not met", condition.getAsBoolean());
    }
}
