/*
 * Part of the stand-in API server (see ApiServer): order ahead. Locations' menus, the users'
 * delivery addresses, orders priced from the menus, their completion, and the past orders offered
 * as suggested orders, in memory.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The order-ahead part of the server. A location offers order ahead once {@link #addMenu} gives it
 * a menu: its {@code pickup_menu_url} (and {@code delivery_menu_url} when it delivers) then point
 * here. From the start every location of {@link Locations} has {@link #defaultMenu()}, and
 * location 1 delivers. Orders are priced from the menu: each line is (item price + chosen options' prices) ×
 * quantity, tax is {@link #TAX_PERCENT}% of the subtotal, the tip is the amount sent or a
 * percentage of the subtotal. An order and its completion each answer 202 (processing) to their
 * first GET, then 200.
 */
public final class OrderAhead {

    /** The tax rate, in percent of the subtotal. */
    public static final double TAX_PERCENT = 6.25;

    /** How long after it is placed an order is ready at the soonest. */
    private static final long PREPARATION_MILLIS = TimeUnit.MINUTES.toMillis(15);

    private static final String ORDERS = "/v15/order_ahead/orders";

    /** One submitted order. */
    private static final class PlacedOrder {
        final long userId;
        final JSONObject location;
        final JSONObject request;
        final JSONObject priced;
        int pricePolls;
        boolean completionRequested;
        int completionPolls;
        JSONObject completed;

        PlacedOrder(final long userId, final JSONObject location, final JSONObject request,
                final JSONObject priced) {
            this.userId = userId;
            this.location = location;
            this.request = request;
            this.priced = priced;
        }
    }

    private final ApiServer server;
    private final Accounts accounts;
    private final Map<Long, JSONObject> locations = new LinkedHashMap<>();
    private final Map<Long, JSONObject> menus = new LinkedHashMap<>();
    private final Set<Long> delivering = new HashSet<>();
    private final Map<Long, JSONObject> addresses = new LinkedHashMap<>();
    private final Map<Long, Long> addressOwners = new LinkedHashMap<>();
    private final Map<String, PlacedOrder> orders = new LinkedHashMap<>();
    private final List<PlacedOrder> completedOrders = new ArrayList<>();
    private long nextAddressId = 1;
    private long nextOrderNumber = 1001;

    /** Serves the order-ahead requests on {@code server}. */
    public OrderAhead(final ApiServer server, final Accounts accounts, final Locations locations) {
        this.server = server;
        this.accounts = accounts;
        try {
            for (long id = 1; null != locations.get(id); id++) {
                addMenu(locations.get(id), defaultMenu(), 1 == id);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.route("GET", "/v15/order_ahead/locations/(\\d+)/menu", call -> {
            if (null == accounts.userOf(call)) {
                return Accounts.unauthorized();
            }
            final JSONObject menu = menu(Long.parseLong(call.match.group(1)));
            return null == menu ? Errors.reply(404, "This location has no menu.")
                    : Accounts.wrap("menu", menu);
        });
        server.route("GET", ORDERS + "/suggested", call -> {
            final JSONObject user = accounts.userOf(call);
            return null == user ? Accounts.unauthorized()
                    : ApiServer.Reply.json(200, suggested(user.getLong("id"),
                            Long.parseLong(query(call.query, "location_id"))).toString());
        });
        server.route("GET", "/v15/user_addresses", call -> {
            final JSONObject user = accounts.userOf(call);
            return null == user ? Accounts.unauthorized()
                    : ApiServer.Reply.json(200, addressesOf(user.getLong("id")).toString());
        });
        server.route("GET", "/v15/user_addresses/(\\d+)", call -> {
            final JSONObject address = addressOf(call);
            return null == address ? Errors.reply(404, "No such address.")
                    : Accounts.wrap("user_address", address);
        });
        server.route("POST", "/v15/user_addresses", call -> {
            final JSONObject user = accounts.userOf(call);
            return null == user ? Accounts.unauthorized()
                    : createAddress(user.getLong("id"),
                            new JSONObject(call.body).getJSONObject("user_address"));
        });
        server.route("GET", "/v15/user_addresses/(\\d+)/delivery_location", call -> {
            if (null == addressOf(call)) {
                return Errors.reply(404, "No such address.");
            }
            final JSONObject location = deliveryLocation();
            return null == location ? Errors.reply(404, "No location delivers to this address.")
                    : Accounts.wrap("location", location);
        });
        server.route("POST", ORDERS, call -> {
            final JSONObject user = accounts.userOf(call);
            return null == user ? Accounts.unauthorized()
                    : placeOrder(user.getLong("id"), new JSONObject(call.body).getJSONObject("order"));
        });
        server.route("GET", ORDERS + "/([0-9a-f-]+)", call -> {
            final PlacedOrder order = orderOf(call);
            if (null == order) {
                return Errors.reply(404, "No such order.");
            }
            if (0 == order.pricePolls++) {
                return ApiServer.Reply.json(202, "{}");
            }
            return Accounts.wrap("viewable_order", order.priced);
        });
        server.route("POST", ORDERS + "/([0-9a-f-]+)/completion", call -> {
            final PlacedOrder order = orderOf(call);
            if (null == order) {
                return Errors.reply(404, "No such order.");
            }
            order.completionRequested = true;
            return ApiServer.Reply.json(202, new JSONObject().put("order_status",
                    new JSONObject().put("order_url", completionUrl(call.match.group(1))))
                    .toString());
        });
        server.route("GET", ORDERS + "/([0-9a-f-]+)/completion", call -> {
            final PlacedOrder order = orderOf(call);
            if (null == order || !order.completionRequested) {
                return Errors.reply(404, "No such order.");
            }
            if (0 == order.completionPolls++) {
                return ApiServer.Reply.json(202, "{}");
            }
            return Accounts.wrap("completed_order", complete(order));
        });
    }

    /**
     * Gives a location a menu: its {@code pickup_menu_url} is set, and its
     * {@code delivery_menu_url} too when it delivers.
     *
     * @param location the location's JSON object ({@code id}, {@code name},
     *        {@code street_address}, {@code latitude}, {@code longitude}...), changed in place.
     * @param menu the menu: {@code {"categories":[{"name","description","items":[{"id","name",
     *        "price_amount","price_with_defaults_amount","nutrition","allows_special_instructions",
     *        "special_instructions_character_limit","option_groups":[{"id","name",
     *        "minimum_choices","maximum_choices","free_choices","default_option_ids",
     *        "options":[{"id","name","price_amount","nutrition"}]}]}]}]}}.
     * @param delivers true if the location delivers.
     */
    public synchronized void addMenu(final JSONObject location, final JSONObject menu,
            final boolean delivers) throws JSONException {
        final long id = location.getLong("id");
        final String url = server.baseUrl() + "/v15/order_ahead/locations/" + id + "/menu";
        location.put("pickup_menu_url", url);
        if (delivers) {
            location.put("delivery_menu_url", url);
            delivering.add(id);
        }
        locations.put(id, location);
        menus.put(id, menu);
    }

    /**
     * @return the default menu. "Drinks": Coffee $2.50 (Size, choose 1: Small, Large +$0.50,
     *         default Small); Latte $3.75 (Milk, choose 1, no default: Whole, Oat +$0.60).
     *         "Food": Bagel $2.25 (Extras, up to 2: Cream cheese +$1.00, Butter +$0.25).
     */
    public static JSONObject defaultMenu() throws JSONException {
        return new JSONObject().put("categories", new JSONArray()
                .put(category("Drinks", "Hot drinks",
                        item(11, "Coffee", 250, group(21, "Size", 1, 1L, 31,
                                option(31, "Small", 0), option(32, "Large", 50))),
                        item(12, "Latte", 375, group(22, "Milk", 1, 1L, 0,
                                option(33, "Whole", 0), option(34, "Oat", 60)))))
                .put(category("Food", "Food",
                        item(13, "Bagel", 225, group(23, "Extras", 0, 2L, 0,
                                option(35, "Cream cheese", 100), option(36, "Butter", 25))))));
    }

    private static JSONObject category(final String name, final String description,
            final JSONObject... items) throws JSONException {
        final JSONArray array = new JSONArray();
        for (final JSONObject item : items) {
            array.put(item);
        }
        return new JSONObject().put("name", name).put("description", description)
                .put("items", array);
    }

    private static JSONObject item(final long id, final String name, final long price,
            final JSONObject group) throws JSONException {
        final JSONArray options = group.getJSONArray("options");
        long defaults = price;
        for (int i = 0; i < options.length(); i++) {
            final JSONArray ids = group.getJSONArray("default_option_ids");
            for (int j = 0; j < ids.length(); j++) {
                if (ids.getLong(j) == options.getJSONObject(i).getLong("id")) {
                    defaults += options.getJSONObject(i).getLong("price_amount");
                }
            }
        }
        return new JSONObject().put("id", id).put("name", name).put("price_amount", price)
                .put("price_with_defaults_amount", defaults).put("nutrition", new JSONObject())
                .put("allows_special_instructions", true)
                .put("special_instructions_character_limit", 140)
                .put("option_groups", new JSONArray().put(group));
    }

    private static JSONObject group(final long id, final String name, final long minimum,
            final Long maximum, final long defaultOptionId, final JSONObject... options)
            throws JSONException {
        final JSONArray array = new JSONArray();
        for (final JSONObject option : options) {
            array.put(option);
        }
        final JSONArray defaults = new JSONArray();
        if (0 != defaultOptionId) {
            defaults.put(defaultOptionId);
        }
        return new JSONObject().put("id", id).put("name", name).put("minimum_choices", minimum)
                .put("maximum_choices", maximum).put("free_choices", 0)
                .put("default_option_ids", defaults).put("options", array);
    }

    private static JSONObject option(final long id, final String name, final long price)
            throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("price_amount", price)
                .put("nutrition", new JSONObject());
    }

    /** @return the addresses the user has added, in the order added. */
    public synchronized List<JSONObject> addressesOfUser(final long userId) {
        final List<JSONObject> list = new ArrayList<>();
        for (final Map.Entry<Long, JSONObject> entry : addresses.entrySet()) {
            if (addressOwners.get(entry.getKey()) == userId) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /**
     * Places and completes an order for the user, as if it had been ordered ahead before.
     *
     * @param order the order as the app submits it ({@code location_id}, {@code items}...).
     * @return the completed order.
     */
    public synchronized JSONObject completeOrder(final long userId, final JSONObject order)
            throws JSONException {
        final ApiServer.Reply reply = placeOrder(userId, order);
        final String url = new JSONObject(new String(reply.body, java.nio.charset.StandardCharsets.UTF_8))
                .getJSONObject("order_status").getString("order_url");
        return complete(orders.get(url.substring(url.lastIndexOf('/') + 1)));
    }

    /** @return the request bodies ({@code order} objects) of the orders placed, in order. */
    public synchronized List<JSONObject> placedOrders() {
        final List<JSONObject> list = new ArrayList<>();
        for (final PlacedOrder order : orders.values()) {
            list.add(order.request);
        }
        return list;
    }

    private synchronized JSONObject menu(final long locationId) {
        return menus.get(locationId);
    }

    private synchronized JSONObject deliveryLocation() {
        for (final Long id : delivering) {
            return locations.get(id);
        }
        return null;
    }

    private synchronized JSONArray addressesOf(final long userId) throws JSONException {
        final JSONArray array = new JSONArray();
        for (final JSONObject address : addressesOfUser(userId)) {
            array.put(new JSONObject().put("user_address", address));
        }
        return array;
    }

    private synchronized JSONObject addressOf(final ApiServer.Call call) throws JSONException {
        final JSONObject user = accounts.userOf(call);
        final long id = Long.parseLong(call.match.group(1));
        return null != user && addressOwners.containsKey(id)
                && addressOwners.get(id) == user.getLong("id") ? addresses.get(id) : null;
    }

    private synchronized ApiServer.Reply createAddress(final long userId, final JSONObject fields)
            throws JSONException {
        for (final String key : new String[] { "street_address", "locality", "region",
                "postal_code" }) {
            if (fields.optString(key).trim().isEmpty()) {
                return Errors.reply(422, key.replace('_', ' ') + " can't be blank", "user_address",
                        "blank");
            }
        }
        final long id = nextAddressId++;
        final JSONObject address = new JSONObject(fields.toString()).put("id", id)
                .put("address_type", fields.optString("address_type", "delivery"))
                .put("latitude", 42.3601).put("longitude", -71.0589);
        addresses.put(id, address);
        addressOwners.put(id, userId);
        return Accounts.wrap("user_address", address);
    }

    private synchronized PlacedOrder orderOf(final ApiServer.Call call) throws JSONException {
        final JSONObject user = accounts.userOf(call);
        final PlacedOrder order = orders.get(call.match.group(1));
        return null != user && null != order && order.userId == user.getLong("id") ? order : null;
    }

    /** Prices the order from the menu, or refuses an invalid cart. */
    private synchronized ApiServer.Reply placeOrder(final long userId, final JSONObject request)
            throws JSONException {
        final long locationId = request.getLong("location_id");
        final JSONObject menu = menus.get(locationId);
        if (null == menu) {
            return Errors.reply(404, "This location does not take orders ahead.");
        }
        final JSONArray items = request.optJSONArray("items");
        if (null == items || 0 == items.length()) {
            return cartInvalid("The cart is empty.");
        }
        long subtotal = 0;
        for (int i = 0; i < items.length(); i++) {
            final JSONObject line = items.getJSONObject(i).getJSONObject("item");
            final JSONObject menuItem = findItem(menu, line.getLong("menu_item_id"));
            if (null == menuItem) {
                return cartInvalid("An item is no longer on the menu.");
            }
            final Set<Long> chosen = new HashSet<>();
            final JSONArray optionIds = line.getJSONArray("option_ids");
            for (int j = 0; j < optionIds.length(); j++) {
                chosen.add(optionIds.getLong(j));
            }
            final long[] optionsAmount = new long[1];
            final String problem = checkGroups(menuItem.optJSONArray("option_groups"), chosen,
                    optionsAmount);
            if (null != problem) {
                return cartInvalid(problem);
            }
            if (!chosen.isEmpty()) {
                return cartInvalid("An option does not belong to its item.");
            }
            subtotal += (menuItem.getLong("price_amount") + optionsAmount[0])
                    * line.getInt("quantity");
        }
        final long tax = Math.round(subtotal * TAX_PERCENT / 100);
        final long tip = request.has("tip_amount") ? request.getLong("tip_amount")
                : Math.round(subtotal * request.optInt("tip_percent") / 100.0);
        final JSONObject location = locations.get(locationId);
        final String uuid = UUID.randomUUID().toString();
        final JSONObject priced = new JSONObject().put("spend_amount", subtotal)
                .put("service_fee_amount", 0).put("tax_amount", tax).put("tip_amount", tip)
                .put("discount_amount", 0).put("total_amount", subtotal + tax + tip)
                .put("soonest_available_ready_time",
                        format(new Date(System.currentTimeMillis() + PREPARATION_MILLIS)))
                .put("location_title", location.optString("name"))
                .put("location_subtitle", location.optString("street_address"))
                .put("allows_special_instructions", true)
                .put("special_instructions_character_limit", 140)
                .put("order_completion_url", completionUrl(uuid));
        orders.put(uuid, new PlacedOrder(userId, location, request, priced));
        return ApiServer.Reply.json(202, new JSONObject().put("order_status",
                new JSONObject().put("order_url", server.baseUrl() + ORDERS + "/" + uuid))
                .toString());
    }

    /**
     * Checks the choices against the groups, then the groups under each chosen option. Chosen ids
     * found are removed from {@code chosen}; their prices are added to {@code amount[0]}.
     *
     * @return what is wrong, or null.
     */
    private static String checkGroups(final JSONArray groups, final Set<Long> chosen,
            final long[] amount) throws JSONException {
        for (int g = 0; null != groups && g < groups.length(); g++) {
            final JSONObject group = groups.getJSONObject(g);
            final JSONArray options = group.getJSONArray("options");
            int count = 0;
            final List<JSONObject> picked = new ArrayList<>();
            for (int o = 0; o < options.length(); o++) {
                final JSONObject option = options.getJSONObject(o);
                if (chosen.remove(option.getLong("id"))) {
                    count++;
                    amount[0] += option.getLong("price_amount");
                    picked.add(option);
                }
            }
            if (count < group.optLong("minimum_choices")
                    || (!group.isNull("maximum_choices") && group.has("maximum_choices")
                            && count > group.getLong("maximum_choices"))) {
                return "Choose again for " + group.getString("name") + ".";
            }
            for (final JSONObject option : picked) {
                final String problem = checkGroups(option.optJSONArray("option_groups"), chosen,
                        amount);
                if (null != problem) {
                    return problem;
                }
            }
        }
        return null;
    }

    private static JSONObject findItem(final JSONObject menu, final long id) throws JSONException {
        final JSONArray categories = menu.getJSONArray("categories");
        for (int c = 0; c < categories.length(); c++) {
            final JSONArray items = categories.getJSONObject(c).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getLong("id") == id) {
                    return items.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static ApiServer.Reply cartInvalid(final String message) {
        return Errors.reply(422, message, "order", "cart_invalid");
    }

    /** Completes the order once; it then counts among the user's past orders. */
    private synchronized JSONObject complete(final PlacedOrder order) throws JSONException {
        if (null == order.completed) {
            final String readyAt = order.request.has("ready_at")
                    ? order.request.getString("ready_at")
                    : order.priced.getString("soonest_available_ready_time");
            order.completed = new JSONObject()
                    .put("order_number", Long.toString(nextOrderNumber++))
                    .put("ready_at", readyAt)
                    .put("location_name", order.location.optString("name"))
                    .put("location_address", order.location.optString("street_address"))
                    .put("phone", order.location.optString("phone"))
                    .put("latitude", order.location.optDouble("latitude", 0))
                    .put("longitude", order.location.optDouble("longitude", 0))
                    .put("total_amount", order.priced.getLong("total_amount"));
            completedOrders.add(order);
        }
        return order.completed;
    }

    /** The user's completed orders at the location, newest first, as carts to order again. */
    private synchronized JSONArray suggested(final long userId, final long locationId)
            throws JSONException {
        final JSONArray array = new JSONArray();
        final JSONObject menu = menus.get(locationId);
        for (int k = completedOrders.size() - 1; k >= 0 && null != menu; k--) {
            final PlacedOrder order = completedOrders.get(k);
            if (order.userId != userId || order.location.getLong("id") != locationId) {
                continue;
            }
            final JSONArray lines = new JSONArray();
            final List<String> names = new ArrayList<>();
            long total = 0;
            final JSONArray items = order.request.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                final JSONObject line = items.getJSONObject(i).getJSONObject("item");
                final JSONObject menuItem = findItem(menu, line.getLong("menu_item_id"));
                if (null == menuItem) {
                    continue;
                }
                final Set<Long> chosen = new HashSet<>();
                final JSONArray optionIds = line.getJSONArray("option_ids");
                for (int j = 0; j < optionIds.length(); j++) {
                    chosen.add(optionIds.getLong(j));
                }
                final List<String> optionNames = new ArrayList<>();
                final long unit = menuItem.getLong("price_amount")
                        + optionsAmount(menuItem.optJSONArray("option_groups"), chosen, optionNames);
                final long lineTotal = unit * line.getInt("quantity");
                total += lineTotal;
                names.add(menuItem.getString("name"));
                lines.put(new JSONObject().put("menu_item_id", menuItem.getLong("id"))
                        .put("name", menuItem.getString("name"))
                        .put("description", String.join(", ", optionNames))
                        .put("option_ids", optionIds).put("quantity", line.getInt("quantity"))
                        .put("special_instructions", line.opt("special_instructions"))
                        .put("total_amount", lineTotal));
            }
            array.put(new JSONObject().put("suggested_order", new JSONObject()
                    .put("description", String.join(", ", names)).put("total_amount", total)
                    .put("suggested_order_items", lines)));
        }
        return array;
    }

    private static long optionsAmount(final JSONArray groups, final Set<Long> chosen,
            final List<String> names) throws JSONException {
        long amount = 0;
        for (int g = 0; null != groups && g < groups.length(); g++) {
            final JSONArray options = groups.getJSONObject(g).getJSONArray("options");
            for (int o = 0; o < options.length(); o++) {
                final JSONObject option = options.getJSONObject(o);
                if (chosen.contains(option.getLong("id"))) {
                    amount += option.getLong("price_amount")
                            + optionsAmount(option.optJSONArray("option_groups"), chosen, names);
                    names.add(option.getString("name"));
                }
            }
        }
        return amount;
    }

    private String completionUrl(final String uuid) {
        return server.baseUrl() + ORDERS + "/" + uuid + "/completion";
    }

    private static String query(final String query, final String key) {
        for (final String pair : null == query ? new String[0] : query.split("&")) {
            final int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(key)) {
                return pair.substring(equals + 1);
            }
        }
        return "0";
    }

    private static String format(final Date date) {
        final SimpleDateFormat format =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
