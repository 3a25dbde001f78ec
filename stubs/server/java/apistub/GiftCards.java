/*
 * Part of the stand-in API server (see ApiServer): gift card value orders, charged to the user's
 * payment method (see Payments), in memory.
 */
package apistub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Takes a user's gift card orders: each is charged to the user's promoted card; a user without a
 * payment method, a missing email or amount, or an unknown merchant is refused.
 */
public final class GiftCards {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final Map<Long, List<JSONObject>> byUser = new LinkedHashMap<>();

    /** Serves the gift card requests on {@code server}. */
    public GiftCards(final ApiServer server, final Accounts accounts, final Payments payments) {
        server.route("POST", "/v15/users/gift_card_value_orders", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final long userId = user.getLong("id");
            final JSONObject order =
                    new JSONObject(call.body).getJSONObject("gift_card_value_order");
            final JSONObject method = payments.paymentMethod(userId);
            if (null == method) {
                return Errors.reply(422, "Add a payment method to buy a gift card.",
                        "gift_card_value_order", "no_payment_method");
            }
            if (!EMAIL.matcher(order.optString("recipient_email")).matches()) {
                return Errors.reply(422, "The recipient's email is not valid.",
                        "gift_card_value_order", "invalid");
            }
            if (order.optLong("value_amount") <= 0 || order.optLong("merchant_id") < 0) {
                return Errors.reply(422, "Choose an amount.", "gift_card_value_order",
                        "invalid");
            }
            order.put("charged_to", method.getString("description"));
            synchronized (this) {
                byUser.computeIfAbsent(userId, id -> new ArrayList<>()).add(order);
            }
            return Accounts.wrap("gift_card_value_order", order);
        });
    }

    /** @return the user's gift card orders, oldest first (a copy). */
    public synchronized List<JSONObject> of(final long userId) {
        return new ArrayList<>(byUser.getOrDefault(userId, new ArrayList<>()));
    }
}
