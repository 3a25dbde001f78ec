/*
 * Part of the stand-in API server (see ApiServer): limited access tokens for online ordering
 * (the token downgrade) and the web pages the app's web views open: the menu and the online
 * ordering pages, whose URLs the app's constants carry.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The downgrade issues a second token for the user, limited to the permissions asked for. The
 * app's constants (app 1) get {@code menu_url} and {@code online_order_url} on this server; the
 * online-order URL has {@code %@} placeholders for the limited token, latitude and longitude.
 */
public final class OnlineOrdering {

    /** The permissions a limited token can be given. */
    public static final List<String> PERMISSIONS = Arrays.asList("create_orders",
            "create_first_credit_card", "manage_user_addresses", "read_user_basic_info",
            "read_user_orders");

    /** The path of the menu pages. */
    public static final String MENU_PATH = "/web/menu";

    /** The path of the online ordering page that takes a limited token. */
    public static final String ORDER_PATH = "/web/order";

    private final Apps apps;
    private final Map<String, List<String>> limitedTokens = new LinkedHashMap<>();

    /** Serves the downgrade and the web pages on {@code server}; sets app 1's web URLs. */
    public OnlineOrdering(final ApiServer server, final Accounts accounts, final Apps apps) {
        this.apps = apps;
        try {
            apps.add(apps.get(1).put("menu_url", server.baseUrl() + MENU_PATH)
                    .put("online_order_url",
                            server.baseUrl() + ORDER_PATH + "?access_token=%@&lat=%@&lng=%@"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.route("POST", "/v15/access_tokens/downgrades", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONArray keynames = new JSONObject(call.body).getJSONObject("access_token")
                    .optJSONArray("permission_keynames");
            if (null == keynames || keynames.length() == 0) {
                return Errors.reply(422, "Permission keynames can't be blank.", "access_token",
                        "permissions_blank");
            }
            final List<String> permissions = new ArrayList<>();
            for (int i = 0; i < keynames.length(); i++) {
                final String keyname = keynames.getString(i);
                if (!PERMISSIONS.contains(keyname)) {
                    return Errors.reply(422, "Unknown permission: " + keyname + ".",
                            "access_token", "permission_unknown");
                }
                permissions.add(keyname);
            }
            final long id = user.getLong("id");
            final String token = accounts.issueToken(id);
            synchronized (this) {
                limitedTokens.put(token, permissions);
            }
            return Accounts.wrap("access_token", new JSONObject().put("token", token)
                    .put("user_id", id).put("merchant_id", JSONObject.NULL));
        });
        server.route("GET", MENU_PATH, call -> menu());
        server.route("GET", MENU_PATH + "/merchants/(\\d+)",
                call -> merchant(Long.parseLong(call.match.group(1))));
        server.route("GET", ORDER_PATH, call -> {
            final String token = Accounts.queryParam(call.query, "access_token");
            final List<String> permissions = permissionsOf(token);
            if (null == permissions || !permissions.contains("create_orders")) {
                return page(401, "Sign-in needed", "<p>This page needs a token that may create "
                        + "orders.</p>");
            }
            return orderPage(accounts.userOfToken(token), call.query);
        });
        // The app's own ordering page: the user's full token, for that user only.
        server.route("GET", "/web/users/(\\d+)/order", call -> {
            final JSONObject user =
                    accounts.userOfToken(Accounts.queryParam(call.query, "access_token"));
            if (null == user || user.getLong("id") != Long.parseLong(call.match.group(1))) {
                return page(403, "Not allowed", "<p>The token is not this user's.</p>");
            }
            return orderPage(user, call.query);
        });
    }

    /** @return the permissions of a limited token, or null if it is no limited token. */
    public synchronized List<String> permissionsOf(final String token) {
        final List<String> permissions = limitedTokens.get(token);
        return null == permissions ? null : new ArrayList<>(permissions);
    }

    private ApiServer.Reply menu() throws JSONException {
        final JSONObject app = apps.get(1);
        final StringBuilder body = new StringBuilder("<ul>");
        final JSONArray merchants = app.optJSONArray("merchant_ids");
        for (int i = 0; null != merchants && i < merchants.length(); i++) {
            final long merchant = merchants.getLong(i);
            body.append("<li><a href=\"").append(MENU_PATH).append("/merchants/")
                    .append(merchant).append("\">Merchant ").append(merchant).append("</a></li>");
        }
        return page(200, escape(app.optString("name")) + " menu", body.append("</ul>").toString());
    }

    private ApiServer.Reply merchant(final long merchant) throws JSONException {
        final JSONObject app = apps.get(1);
        final JSONArray merchants = app.optJSONArray("merchant_ids");
        for (int i = 0; null != merchants && i < merchants.length(); i++) {
            if (merchants.getLong(i) == merchant) {
                return page(200, "Merchant " + merchant, "<p><a href=\"" + MENU_PATH
                        + "\">Back to the menu</a></p>");
            }
        }
        return page(404, "Not found", "<p>No such merchant.</p>");
    }

    private static ApiServer.Reply orderPage(final JSONObject user, final String query) {
        final String lat = Accounts.queryParam(query, "lat");
        final String lng = Accounts.queryParam(query, "lng");
        final String where = null == lat || lat.isEmpty() || null == lng || lng.isEmpty()
                ? "No location given." : "Near " + escape(lat) + ", " + escape(lng) + ".";
        return page(200, "Order online", "<p>Ordering for "
                + escape(user.optString("first_name")) + ". " + where + "</p>");
    }

    private static ApiServer.Reply page(final int status, final String title, final String body) {
        final String html = "<!DOCTYPE html><html><head><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1>" + body + "</body></html>";
        return new ApiServer.Reply(status, "text/html; charset=utf-8",
                html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
