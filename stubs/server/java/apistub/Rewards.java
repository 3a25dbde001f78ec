/*
 * Part of the stand-in API server (see ApiServer): the rewards a user holds at a merchant, and
 * pausing or resuming one. The rewards are computed from the user's claims and the loyalty credit
 * earned at the merchant (see Claims, Loyalty); only the paused flags are kept here.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Merchant rewards: one reward per claim with value left ({@code claim-<id>}, source campaign =
 * the claim's campaign) and one for the unspent loyalty credit earned at the merchant
 * ({@code loyalty-<merchant id>}, source campaign = the loyalty campaign).
 */
public final class Rewards {

    private final Claims claims;
    private final Loyalty loyalty;
    private final Orders orders;
    private final Set<String> paused = new HashSet<>();

    /** Serves the reward requests on {@code server}. */
    public Rewards(final ApiServer server, final Accounts accounts, final Orders orders,
            final Claims claims, final Loyalty loyalty) {
        this.orders = orders;
        this.claims = claims;
        this.loyalty = loyalty;
        server.route("GET", "/v15/merchants/(\\d+)/rewards", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONArray array = new JSONArray();
            for (final JSONObject reward : of(user.getLong("id"),
                    Long.parseLong(call.match.group(1)))) {
                array.put(new JSONObject().put("reward", reward));
            }
            return ApiServer.Reply.json(200, array.toString());
        });
        server.route("PUT", "/v15/merchants/(\\d+)/rewards/([^/]+)", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final long userId = user.getLong("id");
            final JSONObject change = new JSONObject(call.body).optJSONObject("reward");
            if (null == change || !change.has("paused")) {
                return Errors.reply(422, "The reward's paused flag is missing.", "reward",
                        "paused_missing");
            }
            for (final JSONObject reward : of(userId, Long.parseLong(call.match.group(1)))) {
                if (reward.getString("id").equals(call.match.group(2))) {
                    setPaused(userId, reward.getString("id"), change.getBoolean("paused"));
                    reward.put("paused", change.getBoolean("paused"))
                            .put("usable_now", !change.getBoolean("paused"));
                    return Accounts.wrap("reward", reward);
                }
            }
            return Errors.reply(404, "Reward not found.");
        });
    }

    /** @return the user's rewards at the merchant (api.md §5 Reward). */
    public synchronized List<JSONObject> of(final long userId, final long merchantId)
            throws JSONException {
        final List<JSONObject> rewards = new ArrayList<>();
        final long earned = loyalty.earned(userId, merchantId);
        long used = 0;
        for (final JSONObject order : orders.at(userId, merchantId)) {
            used += order.optLong("credit_applied_amount");
        }
        if (earned > used) {
            rewards.add(reward(userId, "loyalty-" + merchantId, "Loyalty credit",
                    Loyalty.LOYALTY_CAMPAIGN_ID, earned - used));
        }
        for (final JSONObject claim : claims.of(userId)) {
            if (claim.optLong("value_remaining_amount") > 0) {
                rewards.add(reward(userId, "claim-" + claim.getLong("id"),
                        "Code " + claim.optString("code"), claim.getLong("campaign_id"),
                        claim.getLong("value_remaining_amount")));
            }
        }
        return rewards;
    }

    /** Pauses or resumes the user's reward. */
    public synchronized void setPaused(final long userId, final String rewardId,
            final boolean isPaused) {
        if (isPaused) {
            paused.add(userId + "/" + rewardId);
        } else {
            paused.remove(userId + "/" + rewardId);
        }
    }

    private JSONObject reward(final long userId, final String id, final String title,
            final long campaignId, final long value) throws JSONException {
        final boolean isPaused = paused.contains(userId + "/" + id);
        return new JSONObject().put("id", id).put("title", title)
                .put("description", title + " to spend").put("created_at",
                        Orders.format(new java.util.Date(0))).put("expires_at", JSONObject.NULL)
                .put("tags", "").put("pausable", true).put("paused", isPaused)
                .put("usable", true).put("usable_as_credit", true).put("usable_now", !isPaused)
                .put("source_campaign_id", campaignId).put("value_remaining_amount", value);
    }
}
