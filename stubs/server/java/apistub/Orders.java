/*
 * Part of the stand-in API server (see ApiServer): the users' orders (purchases at merchants),
 * in memory. Loyalty, campaign progress and rewards are computed from them.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The server's orders: each order is its JSON object (the keys the app reads, api.md §5 Order),
 * kept per user in the order they were added.
 */
public final class Orders {

    private final Accounts accounts;
    private final Map<Long, List<JSONObject>> byUser = new LinkedHashMap<>();
    private long clock = System.currentTimeMillis();

    /** Serves the order requests on {@code server}. */
    public Orders(final ApiServer server, final Accounts accounts) {
        this.accounts = accounts;
        server.route("GET", "/v15/orders", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final List<JSONObject> orders = of(user.getLong("id"));
            final JSONArray array = new JSONArray();
            for (int i = orders.size() - 1; i >= 0; i--) {
                array.put(new JSONObject().put("order", orders.get(i)));
            }
            return ApiServer.Reply.json(200, array.toString());
        });
    }

    /**
     * Adds an order for the user. Missing {@code uuid} and {@code created_at} are filled in (each
     * order is one minute after the one before); {@code total_amount} defaults to spend plus tip.
     * The user's {@code order_count} follows.
     *
     * @return the stored order object.
     */
    public synchronized JSONObject add(final long userId, final JSONObject order)
            throws JSONException {
        if (!order.has("uuid")) {
            order.put("uuid", UUID.randomUUID().toString());
        }
        if (!order.has("created_at")) {
            clock += 60000;
            order.put("created_at", format(new Date(clock)));
        }
        if (!order.has("total_amount")) {
            order.put("total_amount",
                    order.optLong("spend_amount") + order.optLong("tip_amount"));
        }
        final List<JSONObject> orders = byUser.computeIfAbsent(userId, id -> new ArrayList<>());
        orders.add(order);
        final JSONObject user = accounts.byId(userId);
        if (null != user) {
            user.put("order_count", orders.size());
        }
        return order;
    }

    /** Adds an order of {@code spendAmount} cents at the merchant; returns it. */
    public JSONObject add(final long userId, final long merchantId, final String merchantName,
            final long spendAmount) throws JSONException {
        return add(userId, new JSONObject().put("merchant_id", merchantId)
                .put("merchant_name", merchantName).put("spend_amount", spendAmount)
                .put("tip_amount", 0));
    }

    /** @return the user's orders, oldest first (a copy). */
    public synchronized List<JSONObject> of(final long userId) {
        return new ArrayList<>(byUser.getOrDefault(userId, new ArrayList<>()));
    }

    /** @return the user's orders at the merchant, oldest first. */
    public List<JSONObject> at(final long userId, final long merchantId) {
        final List<JSONObject> orders = new ArrayList<>();
        for (final JSONObject order : of(userId)) {
            if (order.optLong("merchant_id") == merchantId) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** @return the date in the API format (ISO-8601 with offset, UTC). */
    public static String format(final Date date) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
