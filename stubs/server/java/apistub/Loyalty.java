/*
 * Part of the stand-in API server (see ApiServer): merchant loyalty, loyalty campaigns with their
 * details by representation, and the user's state in a campaign. Every answer is computed from
 * the user's orders and claims (see Orders, Claims) and the programs configured here.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loyalty programs and campaigns. Each merchant (id above 0) runs the default spend program
 * unless {@link #program} sets another: every {@code spend} cents spent there earn {@code earn}
 * cents of credit. The campaigns below are the defaults the app's resources name.
 */
public final class Loyalty {

    /** The loyalty campaign (custom attribute {@code loyalty_campaign_id}). */
    public static final long LOYALTY_CAMPAIGN_ID = 11;
    /** The spend-based status campaign. */
    public static final long SPEND_STATUS_CAMPAIGN_ID = 21;
    /** The visit-based status campaign. */
    public static final long VISIT_STATUS_CAMPAIGN_ID = 22;

    private final Accounts accounts;
    private final Orders orders;
    private final Claims claims;
    private final Map<Long, long[]> programs = new LinkedHashMap<>();
    private final Map<Long, JSONObject> campaigns = new LinkedHashMap<>();
    private final long defaultSpend = 1000;
    private final long defaultEarn = 100;

    /** Serves the loyalty and campaign requests on {@code server}. */
    public Loyalty(final ApiServer server, final Accounts accounts, final Orders orders,
            final Claims claims) {
        this.accounts = accounts;
        this.orders = orders;
        this.claims = claims;
        try {
            defaults();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.route("GET", "/v15/merchants/(\\d+)/loyalty", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final long merchantId = Long.parseLong(call.match.group(1));
            if (merchantId <= 0) {
                return Errors.reply(404, "Merchant not found.");
            }
            return Accounts.wrap("loyalty", loyalty(user.getLong("id"), merchantId));
        });
        server.route("GET", "/v15/campaigns/(\\d+)", call -> {
            final JSONObject campaign = campaigns.get(Long.parseLong(call.match.group(1)));
            if (null == accounts.userOf(call)) {
                return Accounts.unauthorized();
            }
            return null == campaign ? Errors.reply(404, "Campaign not found.")
                    : Accounts.wrap("campaign", campaignV15(campaign));
        });
        // The details route is added first: a later route takes precedence.
        server.route("GET", "/v15/campaigns/(\\d+)/([a-z0-9_]+)", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONObject campaign = campaigns.get(Long.parseLong(call.match.group(1)));
            final String representation = call.match.group(2);
            final JSONObject details = null == campaign ? null
                    : details(user.getLong("id"), campaign, representation);
            return null == details ? Errors.reply(404, "No such campaign representation.")
                    : Accounts.wrap(representation, details);
        });
        server.route("GET", "/v15/campaigns/(\\d+)/user_state", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONObject campaign = campaigns.get(Long.parseLong(call.match.group(1)));
            return null == campaign || !campaign.has("required_visit_count")
                    ? Errors.reply(404, "Campaign not found.")
                    : Accounts.wrap("user_state", userState(user.getLong("id"), campaign));
        });
    }

    /** The default campaigns: the loyalty campaign and the two status ladders. */
    private void defaults() throws JSONException {
        campaign(new JSONObject().put("id", LOYALTY_CAMPAIGN_ID).put("name", "Loyalty")
                .put("required_spend_amount", 1000).put("spend_earn_amount", 100)
                .put("required_visit_count", 5).put("visit_earn_amount", 500)
                .put("required_item_count", 4).put("required_item_singular", "coffee"));
        campaign(new JSONObject().put("id", SPEND_STATUS_CAMPAIGN_ID).put("name", "Spend status")
                .put("goals", new JSONArray()
                        .put(goal(210, 0, "a", "new", "member"))
                        .put(goal(211, 2000, "a", "silver", "member"))
                        .put(goal(212, 5000, "a", "gold", "member"))));
        campaign(new JSONObject().put("id", VISIT_STATUS_CAMPAIGN_ID).put("name", "Visit status")
                .put("goals", new JSONArray()
                        .put(goal(220, 0, "a", "new", "guest"))
                        .put(goal(221, 3, "a", "regular", "guest"))
                        .put(goal(222, 10, "a", "VIP", "guest"))));
    }

    /** Sets the merchant's program: every {@code spend} cents spent earn {@code earn} cents. */
    public synchronized void program(final long merchantId, final long spend, final long earn) {
        programs.put(merchantId, new long[] { spend, earn });
    }

    /** Adds or replaces a campaign (its {@code id} and the keys its representations read). */
    public synchronized void campaign(final JSONObject campaign) throws JSONException {
        campaigns.put(campaign.getLong("id"), campaign);
    }

    /** @return the user's loyalty at the merchant (api.md §5 Loyalty). */
    public synchronized JSONObject loyalty(final long userId, final long merchantId)
            throws JSONException {
        final long[] program = programs.getOrDefault(merchantId,
                new long[] { defaultSpend, defaultEarn });
        final List<JSONObject> here = orders.at(userId, merchantId);
        long volume = 0;
        long used = 0;
        for (final JSONObject order : here) {
            volume += order.optLong("spend_amount");
            used += order.optLong("credit_applied_amount");
        }
        final long toward = volume % program[0];
        return new JSONObject().put("merchant_id", merchantId).put("loyalty_enabled", true)
                .put("orders_count", here.size())
                .put("progress_percentage", toward * 100 / program[0])
                .put("merchant_spend_amount", program[0]).put("merchant_earn_amount", program[1])
                .put("spend_remaining_amount", program[0] - toward)
                .put("total_volume_amount", volume).put("savings_amount", used)
                .put("potential_credit_amount",
                        Math.max(0, earned(userId, merchantId) - used) + claimCredit(userId));
    }

    /** @return the credit the user has earned at the merchant through its program. */
    public synchronized long earned(final long userId, final long merchantId) {
        final long[] program = programs.getOrDefault(merchantId,
                new long[] { defaultSpend, defaultEarn });
        long volume = 0;
        for (final JSONObject order : orders.at(userId, merchantId)) {
            volume += order.optLong("spend_amount");
        }
        return volume / program[0] * program[1];
    }

    /** @return the remaining value of the user's claims. */
    public long claimCredit(final long userId) {
        long credit = 0;
        for (final JSONObject claim : claims.of(userId)) {
            credit += claim.optLong("value_remaining_amount");
        }
        return credit;
    }

    private JSONObject details(final long userId, final JSONObject campaign,
            final String representation) throws JSONException {
        final List<JSONObject> all = orders.of(userId);
        long spend = 0;
        long items = 0;
        for (final JSONObject order : all) {
            spend += order.optLong("spend_amount");
            items += order.optLong("item_count", 1);
        }
        switch (representation) {
            case "raw_spend_based_loyalty_v1":
                if (!campaign.has("required_spend_amount")) {
                    return null;
                }
                return new JSONObject()
                        .put("progress_amount", spend % campaign.getLong("required_spend_amount"))
                        .put("required_spend_amount", campaign.getLong("required_spend_amount"))
                        .put("earn_amount", campaign.getLong("spend_earn_amount"));
            case "raw_visit_based_loyalty_v1":
                if (!campaign.has("required_visit_count")) {
                    return null;
                }
                return new JSONObject()
                        .put("progress_visit_count",
                                all.size() % campaign.getLong("required_visit_count"))
                        .put("required_visit_count", campaign.getLong("required_visit_count"))
                        .put("earn_amount", campaign.getLong("visit_earn_amount"));
            case "item_based_loyalty_v1":
                if (!campaign.has("required_item_count")) {
                    return null;
                }
                // The item after the required count is free, so progress runs 0..required.
                return new JSONObject()
                        .put("progress_item_count",
                                items % (campaign.getLong("required_item_count") + 1))
                        .put("required_item_count", campaign.getLong("required_item_count"))
                        .put("required_item_singular",
                                campaign.getString("required_item_singular"));
            case "raw_spend_based_status_v1":
                return status(campaign, "spend_based_goals", "required_spend_amount", spend)
                        .put("progress_amount", spend);
            case "raw_visit_based_status_v1":
                return status(campaign, "visit_based_goals", "required_visit_count", all.size())
                        .put("progress_visit_count", all.size());
            default:
                return null;
        }
    }

    /** The status ladder: goal 0 is the baseline, the others are reached at their requirement. */
    private static JSONObject status(final JSONObject campaign, final String key,
            final String requirement, final long progress) throws JSONException {
        final JSONArray goals = campaign.optJSONArray("goals");
        if (null == goals) {
            return null;
        }
        final JSONArray ladder = new JSONArray();
        JSONObject baseline = null;
        for (int i = 0; i < goals.length(); i++) {
            final JSONObject source = goals.getJSONObject(i);
            final JSONObject goal = new JSONObject(source.toString());
            goal.remove("requirement");
            goal.put(requirement, source.getLong("requirement"));
            goal.put("accomplished", progress >= source.getLong("requirement"));
            if (0 == i) {
                baseline = goal;
            } else {
                ladder.put(goal);
            }
        }
        return new JSONObject().put("baseline_goal", baseline).put(key, ladder);
    }

    private static JSONObject goal(final long id, final long requirement, final String article,
            final String modifier, final String type) throws JSONException {
        return new JSONObject().put("id", id).put("requirement", requirement)
                .put("concept_article", article).put("concept_modifier", modifier)
                .put("concept_type", type).put("description", "Reach " + modifier)
                .put("has_image", false).put("color", JSONObject.NULL);
    }

    private JSONObject campaignV15(final JSONObject campaign) throws JSONException {
        final JSONObject answer = new JSONObject().put("id", campaign.getLong("id"))
                .put("name", campaign.getString("name")).put("campaign_type", "loyalty")
                .put("applies_to_all_merchants", true)
                .put("confirmation_html", "<p>" + campaign.getString("name") + "</p>")
                .put("offer_html", "<p>" + campaign.getString("name") + "</p>")
                .put("value_amount", campaign.optLong("visit_earn_amount")).put("shareable", false);
        if (campaign.has("required_visit_count")) {
            final JSONArray steps = new JSONArray();
            final long visits = campaign.getLong("required_visit_count");
            for (long visit = 1; visit <= visits; visit++) {
                steps.put(new JSONObject().put("visit_number", visit).put("value_amount",
                        visit == visits ? campaign.getLong("visit_earn_amount") : 0));
            }
            answer.put("steps", steps);
        }
        return answer;
    }

    private JSONObject userState(final long userId, final JSONObject campaign)
            throws JSONException {
        final long visits = orders.of(userId).size();
        final long cycle = campaign.getLong("required_visit_count");
        final long inCycle = visits % cycle;
        return new JSONObject().put("campaign_id", campaign.getLong("id"))
                .put("current_cycle_percent_complete", 100.0 * inCycle / cycle)
                .put("current_cycle_visit_number", inCycle).put("num_qualified_visits", visits)
                .put("num_visits_from_next_reward", cycle - inCycle)
                .put("visit_number_of_next_reward", visits - inCycle + cycle);
    }
}
