/*
 * Part of the stand-in API server (see ApiServer): one order (the receipt), the interstitial shown
 * after it, and the feedback given to that interstitial, in memory.
 */
package apistub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves a user's order by uuid (from {@link Orders}), the order's interstitial if one was set
 * for it, and stores the feedback sent to a feedback interstitial.
 */
public final class Receipts {

    private final Orders orders;
    private final Map<String, JSONObject> interstitials = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> feedback = new LinkedHashMap<>();

    /** Serves the receipt requests on {@code server}. */
    public Receipts(final ApiServer server, final Accounts accounts, final Orders orders) {
        this.orders = orders;
        server.route("GET", "/v15/orders/([^/]+)", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONObject order = find(user.getLong("id"), call.match.group(1));
            return null == order ? Errors.reply(404, "Order not found.", "order", "not_found")
                    : Accounts.wrap("order", order);
        });
        server.route("GET", "/v15/orders/([^/]+)/interstitial", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final String uuid = call.match.group(1);
            final JSONObject interstitial = null == find(user.getLong("id"), uuid) ? null
                    : interstitialOf(uuid);
            return null == interstitial
                    ? Errors.reply(404, "No interstitial.", "interstitial", "not_found")
                    : Accounts.wrap("interstitial", interstitial);
        });
        server.route("POST", "/v15/orders/([^/]+)/feedback", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final String uuid = call.match.group(1);
            final JSONObject interstitial = null == find(user.getLong("id"), uuid) ? null
                    : interstitialOf(uuid);
            if (null == interstitial || !"feedback".equals(interstitial.optString("type"))) {
                return Errors.reply(404, "This order asks for no feedback.", "feedback",
                        "not_found");
            }
            final JSONObject given = new JSONObject(call.body).getJSONObject("feedback");
            final int rating = given.optInt("rating");
            if (rating < 1 || rating > 5) {
                return Errors.reply(422, "Choose a rating from 1 to 5.", "feedback", "invalid");
            }
            synchronized (this) {
                feedback.computeIfAbsent(uuid, key -> new ArrayList<>()).add(given);
            }
            return ApiServer.Reply.json(200, new JSONObject().put("feedback", given).toString());
        });
    }

    /**
     * Sets the interstitial that the order shows after purchase.
     *
     * @param orderUuid the order's uuid.
     * @param type claim, feedback, navigation, no_action, share or url.
     * @param action the type's action object (api.md §5 Interstitial), or null.
     * @return the interstitial object, to which a test may add keys.
     */
    public synchronized JSONObject setInterstitial(final String orderUuid, final String type,
            final JSONObject action) throws JSONException {
        final JSONObject interstitial = new JSONObject().put("type", type)
                .put("title", "About your visit").put("callout_text", "One more thing")
                .put("description_html", "<p>Thanks for your order.</p>");
        if (null != action) {
            interstitial.put("action", action);
        }
        interstitials.put(orderUuid, interstitial);
        return interstitial;
    }

    /** @return the feedback given to the order's interstitial, oldest first (a copy). */
    public synchronized List<JSONObject> feedback(final String orderUuid) {
        return new ArrayList<>(feedback.getOrDefault(orderUuid, new ArrayList<>()));
    }

    private synchronized JSONObject interstitialOf(final String orderUuid) {
        return interstitials.get(orderUuid);
    }

    private JSONObject find(final long userId, final String uuid) {
        for (final JSONObject order : orders.of(userId)) {
            if (uuid.equals(order.optString("uuid"))) {
                return order;
            }
        }
        return null;
    }
}
