/*
 * Part of the stand-in API server (see ApiServer): the assimilation campaign that a new account
 * is offered at the end of sign-up, and its claim.
 */
package apistub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The assimilation campaign ({@link #CAMPAIGN_ID}, the app's
 * {@code levelup_assimilation_campaign_id}) is served with the other campaigns (see Campaigns).
 * {@code POST v15/campaigns/<id>/claims} claims an assimilation campaign for the user once, adding
 * its value to the user's claims (see Claims), and answers {@code {"claim": {...}}}.
 */
public final class Assimilation {

    /** The assimilation campaign's id. */
    public static final long CAMPAIGN_ID = 3;

    /** The campaign type that is claimed without a code. */
    private static final String TYPE = "assimilation";

    private final Campaigns campaigns;
    private final Claims claims;

    /** Adds the campaign and serves its claim on {@code server}. */
    public Assimilation(final ApiServer server, final Accounts accounts, final Campaigns campaigns,
            final Claims claims) {
        this.campaigns = campaigns;
        this.claims = claims;
        try {
            campaigns.add(new JSONObject().put("id", CAMPAIGN_ID).put("name", "Welcome aboard")
                    .put("type", TYPE).put("value_amount", 300)
                    .put("offer_html", "Bring your old loyalty card over: claim <b>$3.00</b>.")
                    .put("confirmation_html", "Your old card's rewards are here.")
                    .put("shareable", false), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.route("POST", "/v15/campaigns/(\\d+)/claims", call -> {
            final JSONObject user = accounts.userOf(call);
            return null == user ? Accounts.unauthorized()
                    : claim(user.getLong("id"), Long.parseLong(call.match.group(1)));
        });
    }

    /**
     * Claims an assimilation campaign: an unknown one is 404, one the user already claimed 409.
     */
    private synchronized ApiServer.Reply claim(final long userId, final long campaignId)
            throws JSONException {
        final JSONObject campaign = campaigns.get(campaignId);
        if (null == campaign || !TYPE.equals(campaign.optString("type"))) {
            return Errors.reply(404, "Campaign not found.", "claim", "not_found");
        }
        for (final JSONObject held : claims.of(userId)) {
            if (campaignId == held.optLong("campaign_id")) {
                return Errors.reply(409, "You have already claimed this offer.", "claim",
                        "already_claimed");
            }
        }
        return Accounts.wrap("claim", claims.add(userId, campaignId, null,
                campaign.getLong("value_amount")));
    }
}
