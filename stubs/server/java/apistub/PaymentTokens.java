/*
 * Part of the stand-in API server (see ApiServer): the payment tokens shown as the payment code,
 * and the payment preference the code screen sets.
 */
package apistub;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Payment tokens: a user with a payment method gets a token whose data is the payload of the
 * payment code; a user without one gets 404 with an error saying so. Each request issues a new
 * token, which replaces the user's previous one.
 */
public final class PaymentTokens {

    /** The message of the 404 answered to a user without a payment method. */
    public static final String NO_PAYMENT_METHOD_MESSAGE =
            "Add a payment method before paying with your phone.";

    private final Map<Long, JSONObject> tokensByUser = new LinkedHashMap<>();
    private long nextTokenId = 1;

    /** Serves the payment token and payment preference requests on {@code server}. */
    public PaymentTokens(final ApiServer server, final Accounts accounts, final Payments payments) {
        server.route("GET", "/v15/payment_token", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final long userId = user.getLong("id");
            final JSONObject method = payments.paymentMethod(userId);
            if (null == method) {
                synchronized (this) {
                    tokensByUser.remove(userId);
                }
                return Errors.reply(404, NO_PAYMENT_METHOD_MESSAGE, "payment_token", "not_found");
            }
            return Accounts.wrap("payment_token", issue(userId, method));
        });
        server.route("PUT", "/v15/payment_preference", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final long userId = user.getLong("id");
            if (null == payments.paymentMethod(userId)) {
                return Errors.reply(404, "No payment method.", "payment_method", "not_found");
            }
            final JSONObject preference =
                    new JSONObject(call.body).getJSONObject("payment_preference");
            payments.setPaymentPreference(userId, preference);
            return Accounts.wrap("payment_preference", preference);
        });
    }

    /** @return the token last issued to the user, or null. */
    public synchronized JSONObject currentToken(final long userId) {
        return tokensByUser.get(userId);
    }

    /**
     * Issues a new token: its data names the user and a fresh random code; its message names the
     * payment method it charges.
     */
    private synchronized JSONObject issue(final long userId, final JSONObject method)
            throws org.json.JSONException {
        final String code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        final JSONObject token = new JSONObject().put("id", nextTokenId++)
                .put("data", "LU" + userId + "-" + code.toUpperCase(java.util.Locale.US))
                .put("message", "Paying with " + method.getString("description"));
        tokensByUser.put(userId, token);
        return token;
    }
}
