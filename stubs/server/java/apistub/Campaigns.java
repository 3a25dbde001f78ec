/*
 * Part of the stand-in API server (see ApiServer): campaigns with their offer and share texts, the
 * codes that claim them, and the campaign images.
 */
package apistub;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Campaigns (api.md §5 Campaign: {@code id}, {@code name}, {@code type}, {@code value_amount},
 * {@code offer_html}, {@code confirmation_html}, the share URLs and messages) and the codes that
 * claim them. A claimed code adds the campaign's value to the user's claims (see Claims); each
 * user can claim a campaign once.
 */
public final class Campaigns {

    /** The welcome campaign, claimed with {@link #WELCOME_CODE}. */
    public static final long WELCOME_CAMPAIGN_ID = 1;
    /** Its code. */
    public static final String WELCOME_CODE = "WELCOME5";
    /** The refer-a-friend campaign (the app's {@code levelup_refer_a_friend_campaign_id}). */
    public static final long REFER_A_FRIEND_CAMPAIGN_ID = 2;
    /** Its code, which the shared links carry. */
    public static final String REFER_A_FRIEND_CODE = "FRIEND10";

    private final Accounts accounts;
    private final Claims claims;
    private final Map<Long, JSONObject> campaigns = new LinkedHashMap<>();
    private final Map<String, Long> codes = new LinkedHashMap<>();

    /** Serves the campaign, campaign image and claim requests on {@code server}. */
    public Campaigns(final ApiServer server, final Accounts accounts, final Claims claims) {
        this.accounts = accounts;
        this.claims = claims;
        try {
            defaults();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.route("GET", "/v14/campaigns/(\\d+)", call -> {
            if (null == accounts.userOf(call)) {
                return Accounts.unauthorized();
            }
            final JSONObject campaign = get(Long.parseLong(call.match.group(1)));
            return null == campaign ? Errors.reply(404, "Campaign not found.")
                    : Accounts.wrap("campaign", campaign);
        });
        server.route("GET", "/v14/campaigns/(\\d+)/image", call -> {
            if (null == get(Long.parseLong(call.match.group(1)))) {
                return Errors.reply(404, "Campaign not found.");
            }
            return png(queryInt(call.query, "width", 320), queryInt(call.query, "height", 212));
        });
        server.route("POST", "/v15/codes/([^/]+)/claims", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            return claim(user.getLong("id"), call.match.group(1));
        });
    }

    /** The campaigns every server starts with. */
    private void defaults() throws JSONException {
        add(new JSONObject().put("id", WELCOME_CAMPAIGN_ID).put("name", "Welcome")
                .put("type", "global_credit").put("value_amount", 500)
                .put("offer_html", "Get $5 off your next visit.")
                .put("confirmation_html", "<b>Welcome!</b> Your $5 credit is ready.")
                .put("shareable", true)
                .put("share_url_email", "https://example.com/c/" + WELCOME_CODE)
                .put("share_url_facebook", "https://example.com/c/" + WELCOME_CODE + "?via=fb")
                .put("share_url_twitter", "https://example.com/c/" + WELCOME_CODE + "?via=tw")
                .put("message_for_email_subject", "$5 for you")
                .put("message_for_email_body", "Use my code to get $5: https://example.com/c/"
                        + WELCOME_CODE)
                .put("message_for_facebook", "I just got $5 off.")
                .put("message_for_twitter", "I just got $5 off."), WELCOME_CODE);
        add(new JSONObject().put("id", REFER_A_FRIEND_CAMPAIGN_ID).put("name", "Refer a friend")
                .put("type", "referral").put("value_amount", 1000)
                .put("offer_html", "Give your friends $10.\nYou get $10 when they pay.")
                .put("confirmation_html", "Thanks for joining through a friend!")
                .put("shareable", true)
                .put("share_url_email", "https://example.com/r/" + REFER_A_FRIEND_CODE)
                .put("share_url_facebook", "https://example.com/r/" + REFER_A_FRIEND_CODE
                        + "?via=fb")
                .put("share_url_twitter", "https://example.com/r/" + REFER_A_FRIEND_CODE
                        + "?via=tw")
                .put("message_for_email_subject", "$10 for you")
                .put("message_for_email_body", "Join with my link and get $10: "
                        + "https://example.com/r/" + REFER_A_FRIEND_CODE)
                .put("message_for_facebook", "Join with my link and get $10.")
                .put("message_for_twitter", "Join with my link and get $10."),
                REFER_A_FRIEND_CODE);
    }

    /**
     * Adds or replaces a campaign and the code that claims it (null for none).
     *
     * @return the campaign.
     */
    public synchronized JSONObject add(final JSONObject campaign, final String code)
            throws JSONException {
        campaigns.put(campaign.getLong("id"), campaign);
        if (null != code) {
            codes.put(code.toUpperCase(Locale.US), campaign.getLong("id"));
        }
        return campaign;
    }

    /** @return the campaign with that id, or null. */
    public synchronized JSONObject get(final long id) {
        return campaigns.get(id);
    }

    /**
     * Claims a code for the user: an unknown code is 404, a campaign the user already claimed
     * 409; else the claim is added to the user's claims and returned.
     */
    public synchronized ApiServer.Reply claim(final long userId, final String code)
            throws JSONException {
        final Long campaignId = codes.get(code.toUpperCase(Locale.US));
        if (null == campaignId) {
            return Errors.reply(404, "The code " + code + " is not valid.", "claim", "not_found");
        }
        for (final JSONObject held : claims.of(userId)) {
            if (campaignId == held.optLong("campaign_id")) {
                return Errors.reply(409, "You have already claimed this offer.", "claim",
                        "already_claimed");
            }
        }
        final JSONObject campaign = campaigns.get(campaignId);
        return Accounts.wrap("claim", claims.add(userId, campaignId,
                code.toUpperCase(Locale.US), campaign.optLong("value_amount")));
    }

    /** @return a PNG of the asked size, in one colour. */
    private static ApiServer.Reply png(final int width, final int height) throws IOException {
        final BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height),
                BufferedImage.TYPE_INT_RGB);
        final int rgb = new Color(0x1E, 0x88, 0xE5).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new ApiServer.Reply(200, "image/png", out.toByteArray());
    }

    /** @return the integer query parameter, or the default if it is missing or not a number. */
    private static int queryInt(final String query, final String name, final int fallback) {
        if (null != query) {
            for (final String pair : query.split("&")) {
                final String[] parts = pair.split("=", 2);
                if (parts.length == 2 && parts[0].equals(name)) {
                    try {
                        return Integer.parseInt(parts[1]);
                    } catch (NumberFormatException e) {
                        return fallback;
                    }
                }
            }
        }
        return fallback;
    }
}
