/*
 * Part of the stand-in API server (see ApiServer): the app's locations and their categories, web
 * links, images and the user's credit at each, in memory. Lists are paged and, given a point,
 * sorted by the distance computed from the coordinates.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The server's locations: each is its JSON object (api.md §5 Location, {@code categories} an array
 * of category ids). A default set is there from the start: three merchants with 24 locations
 * around {@link #CENTER_LATITUDE}, {@link #CENTER_LONGITUDE}, location {@code n} about
 * {@code n × 0.3} km from it, so the nearest-first order is the id order.
 */
public final class Locations {

    /** The latitude the default locations are spread around. */
    public static final double CENTER_LATITUDE = 42.3601;
    /** The longitude the default locations are spread around. */
    public static final double CENTER_LONGITUDE = -71.0589;
    /** Locations per page of a list. */
    public static final int PAGE_SIZE = 10;

    private final ApiServer server;
    private final Accounts accounts;
    private final Loyalty loyalty;
    private final Map<Long, JSONObject> locations = new LinkedHashMap<>();
    private final Map<Long, String> categories = new LinkedHashMap<>();

    /** Serves the location requests on {@code server}. */
    public Locations(final ApiServer server, final Accounts accounts, final Loyalty loyalty) {
        this.server = server;
        this.accounts = accounts;
        this.loyalty = loyalty;
        try {
            defaults();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Anonymous too: the registration flow lists the locations before the user has a token.
        server.route("GET", "/v15/apps/(\\d+)/locations", call -> page(call));
        server.route("GET", "/v15/locations/(\\d+)", call -> {
            if (null == accounts.userOf(call)) {
                return Accounts.unauthorized();
            }
            final JSONObject location = get(Long.parseLong(call.match.group(1)));
            return null == location ? Errors.reply(404, "Location not found.")
                    : Accounts.wrap("location", location);
        });
        server.route("GET", "/v14/categories", call -> {
            final JSONArray array = new JSONArray();
            synchronized (this) {
                for (final Map.Entry<Long, String> category : categories.entrySet()) {
                    array.put(new JSONObject().put("category", new JSONObject()
                            .put("id", category.getKey()).put("name", category.getValue())));
                }
            }
            return ApiServer.Reply.json(200, array.toString());
        });
        server.route("GET", "/v15/locations/(\\d+)/web_links", call -> {
            if (null == accounts.userOf(call)) {
                return Accounts.unauthorized();
            }
            final JSONObject location = get(Long.parseLong(call.match.group(1)));
            return null == location ? Errors.reply(404, "Location not found.")
                    : ApiServer.Reply.json(200, webLinks(location).toString());
        });
        server.route("GET", "/v15/locations/(\\d+)/credit", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONObject location = get(Long.parseLong(call.match.group(1)));
            if (null == location) {
                return Errors.reply(404, "Location not found.");
            }
            final long credit = loyalty.loyalty(user.getLong("id"),
                    location.getLong("merchant_id")).getLong("potential_credit_amount");
            return Accounts.wrap("location_credit",
                    new JSONObject().put("total_amount", credit));
        });
        server.route("GET", "/v14/locations/(\\d+)/image", call -> {
            final long id = Long.parseLong(call.match.group(1));
            final Map<String, String> query = query(call.query);
            return image(id, Integer.parseInt(query.getOrDefault("width", "320")),
                    Integer.parseInt(query.getOrDefault("height", "212")));
        });
    }

    /** The default categories and locations. */
    private void defaults() throws JSONException {
        category(1, "Coffee");
        category(2, "Lunch");
        category(3, "Bakery");
        final String[] merchants = { "Harbor Coffee", "Green Table", "Corner Bakery" };
        final long[][] merchantCategories = { { 1 }, { 2 }, { 3, 1 } };
        for (int n = 1; n <= 24; n++) {
            final int merchant = n % 3;
            // About 0.3 km per step away from the center, in a different direction each time.
            final double angle = n * 2.4;
            final double km = 0.3 * n;
            final JSONArray ids = new JSONArray();
            for (final long category : merchantCategories[merchant]) {
                ids.put(category);
            }
            add(new JSONObject().put("id", n).put("merchant_id", 101 + merchant)
                    .put("merchant_name", merchants[merchant])
                    .put("name", merchants[merchant] + " #" + n)
                    .put("street_address", (10 * n) + " Main Street")
                    .put("locality", "Boston").put("region", "MA").put("postal_code", "02108")
                    .put("phone", String.format("(617) 555-%04d", n))
                    .put("hours", "Mon-Fri 7am-7pm")
                    .put("latitude", CENTER_LATITUDE + km / 111.0 * Math.sin(angle))
                    .put("longitude", CENTER_LONGITUDE
                            + km / (111.0 * Math.cos(Math.toRadians(CENTER_LATITUDE)))
                                    * Math.cos(angle))
                    .put("categories", ids));
        }
    }

    /** Adds or replaces a category. */
    public synchronized void category(final long id, final String name) {
        categories.put(id, name);
    }

    /** Adds or replaces a location (its {@code id} and the keys the app reads). */
    public synchronized void add(final JSONObject location) throws JSONException {
        locations.put(location.getLong("id"), location);
    }

    /** Removes every location. */
    public synchronized void clear() {
        locations.clear();
    }

    /** @return the location with that id, or null. */
    public synchronized JSONObject get(final long id) {
        return locations.get(id);
    }

    /**
     * @return the meters between two points (haversine, on a sphere of the Earth's mean radius).
     */
    public static double distance(final double lat1, final double lng1, final double lat2,
            final double lng2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLng = Math.toRadians(lng2 - lng1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                        * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * One page of the list: nearest first when the query has {@code lat} and {@code lng}, else by
     * id; a {@code Link: <…>; rel="next"} header points at the next page unless it is the last.
     */
    private ApiServer.Reply page(final ApiServer.Call call) throws JSONException {
        final Map<String, String> query = query(call.query);
        final List<JSONObject> list;
        synchronized (this) {
            list = new ArrayList<>(locations.values());
        }
        if (query.containsKey("lat") && query.containsKey("lng")) {
            final double lat = Double.parseDouble(query.get("lat"));
            final double lng = Double.parseDouble(query.get("lng"));
            list.sort(Comparator.comparingDouble(location -> distance(lat, lng,
                    location.optDouble("latitude"), location.optDouble("longitude"))));
        } else {
            list.sort(Comparator.comparingLong(location -> location.optLong("id")));
        }
        final int page = Integer.parseInt(query.getOrDefault("page", "1"));
        final int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
        final int to = Math.min(list.size(), from + PAGE_SIZE);
        final JSONArray array = new JSONArray();
        for (final JSONObject location : list.subList(from, to)) {
            array.put(new JSONObject().put("location", location));
        }
        final ApiServer.Reply reply = ApiServer.Reply.json(200, array.toString());
        if (to < list.size()) {
            query.put("page", Integer.toString(page + 1));
            final StringBuilder next = new StringBuilder(server.baseUrl()).append(call.path);
            char separator = '?';
            for (final Map.Entry<String, String> entry : query.entrySet()) {
                next.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
                separator = '&';
            }
            reply.header("Link", "<" + next + ">; rel=\"next\"");
        }
        return reply;
    }

    /** @return the location's links: its menu and its merchant's site. */
    private static JSONArray webLinks(final JSONObject location) throws JSONException {
        final long id = location.getLong("id");
        final long merchantId = location.optLong("merchant_id");
        return new JSONArray()
                .put(new JSONObject().put("web_link", new JSONObject()
                        .put("web_link_type_id", 1).put("title", "Menu")
                        .put("web_url", "https://merchants.example.com/" + merchantId
                                + "/locations/" + id + "/menu")))
                .put(new JSONObject().put("web_link", new JSONObject()
                        .put("web_link_type_id", 2).put("title", "Website")
                        .put("web_url", "https://merchants.example.com/" + merchantId)));
    }

    /** @return a PNG of the asked size, coloured from the location's id. */
    private static ApiServer.Reply image(final long id, final int width, final int height)
            throws IOException {
        final BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height),
                BufferedImage.TYPE_INT_RGB);
        final Color color = Color.getHSBColor((id * 0.17f) % 1f, 0.5f, 0.8f);
        final java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new ApiServer.Reply(200, "image/png", out.toByteArray());
    }

    /** @return the query's parameters, decoded, in their order. */
    private static Map<String, String> query(final String raw) {
        final Map<String, String> params = new LinkedHashMap<>();
        if (null != raw) {
            for (final String pair : raw.split("&")) {
                final int eq = pair.indexOf('=');
                if (0 < eq) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
