/*
 * Part of the stand-in API server (see ApiServer): the users' credit cards and the payment method
 * that follows from them, in memory.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's cards: each card is its JSON object (api.md §5 CreditCard), kept per user in the
 * order added. The user's payment method is the one set up last: the promoted card, or the carrier
 * account once one is set up (until a card is promoted again); a user without either has none.
 */
public final class Payments {

    private final Map<Long, List<JSONObject>> cardsByUser = new LinkedHashMap<>();
    private final Map<Long, JSONObject> preferences = new LinkedHashMap<>();
    /** The carrier account that is the user's payment method, by user id. */
    private final Map<Long, JSONObject> carrierAccounts = new LinkedHashMap<>();
    private long nextCardId = 1;

    /** Serves the card and payment-method requests on {@code server}. */
    public Payments(final ApiServer server, final Accounts accounts) {
        server.route("GET", "/v15/credit_cards", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONArray array = new JSONArray();
            for (final JSONObject card : cards(user.getLong("id"))) {
                array.put(new JSONObject().put("credit_card", card));
            }
            return ApiServer.Reply.json(200, array.toString());
        });
        server.route("PUT", "/v15/credit_cards/(\\d+)", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONObject card = promote(user.getLong("id"),
                    Long.parseLong(call.match.group(1)));
            return null == card ? Errors.reply(404, "Card not found.", "credit_card", "not_found")
                    : Accounts.wrap("credit_card", card);
        });
        server.route("DELETE", "/v15/credit_cards/(\\d+)", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONObject card = remove(user.getLong("id"),
                    Long.parseLong(call.match.group(1)));
            return null == card ? Errors.reply(404, "Card not found.", "credit_card", "not_found")
                    : Accounts.wrap("credit_card", card);
        });
        server.route("GET", "/v15/payment_method", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONObject method = paymentMethod(user.getLong("id"));
            return null == method
                    ? Errors.reply(404, "No payment method.", "payment_method", "not_found")
                    : Accounts.wrap("payment_method", method);
        });
    }

    /**
     * Adds a card for the user and promotes it, as adding a card on the server does.
     *
     * @param type the issuer name ("Visa", "MasterCard", "American Express", "Discover").
     * @param number the card number; only its first six and last four digits are kept.
     * @param month the expiry month, 1 to 12.
     * @param year the expiry year, four digits.
     * @param debit true for a debit card.
     * @return the stored card object.
     */
    public synchronized JSONObject addCard(final long userId, final String type,
            final String number, final int month, final int year, final boolean debit)
            throws JSONException {
        final String last4 = number.substring(number.length() - 4);
        final JSONObject card = new JSONObject().put("id", nextCardId++).put("type", type)
                .put("description", type + " ending in " + last4)
                .put("bin", number.substring(0, 6)).put("last_4", last4).put("debit", debit)
                .put("expiration_month", String.valueOf(month))
                .put("expiration_year", String.valueOf(year)).put("promoted", false);
        cardsByUser.computeIfAbsent(userId, id -> new ArrayList<>()).add(card);
        return promote(userId, card.getLong("id"));
    }

    /** @return the user's cards, in the order they were added. */
    public synchronized List<JSONObject> cards(final long userId) {
        return new ArrayList<>(cardsByUser.getOrDefault(userId, new ArrayList<>()));
    }

    /** Makes the card the user's only promoted one; @return it, or null if the user has no such card. */
    public synchronized JSONObject promote(final long userId, final long cardId)
            throws JSONException {
        final JSONObject card = find(userId, cardId);
        if (null != card) {
            carrierAccounts.remove(userId);
            for (final JSONObject other : cards(userId)) {
                other.put("promoted", other == card);
            }
        }
        return card;
    }

    /** Deletes the card; @return it, or null if the user has no such card. */
    public synchronized JSONObject remove(final long userId, final long cardId) {
        final JSONObject card = find(userId, cardId);
        if (null != card) {
            cardsByUser.get(userId).remove(card);
        }
        return card;
    }

    /** Makes the set-up carrier account (its carrier and number) the user's payment method. */
    public synchronized void useCarrierAccount(final long userId, final JSONObject account)
            throws JSONException {
        for (final JSONObject card : cards(userId)) {
            card.put("promoted", false);
        }
        carrierAccounts.put(userId, account);
    }

    /** Removes the carrier account that is the user's payment method; @return whether one was. */
    public synchronized boolean removeCarrierAccount(final long userId) {
        return null != carrierAccounts.remove(userId);
    }

    /**
     * @return the user's payment method (api.md §5 PaymentMethod), built from the carrier account
     *         or the promoted card, or null if there is neither.
     */
    public synchronized JSONObject paymentMethod(final long userId) throws JSONException {
        final JSONObject preference = preferences.getOrDefault(userId, new JSONObject());
        final JSONObject account = carrierAccounts.get(userId);
        if (null != account) {
            final String number = account.getString("mobile_device_number");
            return new JSONObject().put("type", "carrier_account")
                    .put("description", account.getString("carrier") + " ending in "
                            + number.substring(number.length() - 4))
                    .put("payment_preference_type", "instant_billing")
                    .put("force_two_touch_in_store",
                            preference.optBoolean("force_two_touch_in_store"));
        }
        for (final JSONObject card : cards(userId)) {
            if (card.getBoolean("promoted")) {
                final JSONObject metadata = new JSONObject().put("issuer", card.getString("type"))
                        .put("last_4", card.getString("last_4"))
                        .put("expiration_month", Integer.parseInt(card.getString("expiration_month")))
                        .put("expiration_year", Integer.parseInt(card.getString("expiration_year")));
                return new JSONObject()
                        .put("type", card.getBoolean("debit") ? "debit_card" : "credit_card")
                        .put("description", card.getString("description"))
                        .put("metadata", metadata)
                        .put("payment_preference_type", preference.optBoolean("preload")
                                ? "preload" : "instant_billing")
                        .put("force_two_touch_in_store",
                                preference.optBoolean("force_two_touch_in_store"))
                        .put("preload_value_amount", preference.opt("preload_value_amount"));
            }
        }
        return null;
    }

    /**
     * Stores how the user's payment method is charged: {@code force_two_touch_in_store},
     * {@code preload} and {@code preload_value_amount} (cents or null).
     */
    public synchronized void setPaymentPreference(final long userId, final JSONObject preference) {
        preferences.put(userId, preference);
    }

    private JSONObject find(final long userId, final long cardId) {
        for (final JSONObject card : cardsByUser.getOrDefault(userId, new ArrayList<>())) {
            if (card.optLong("id") == cardId) {
                return card;
            }
        }
        return null;
    }
}
