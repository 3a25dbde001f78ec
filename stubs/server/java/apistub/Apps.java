/*
 * Part of the stand-in API server (see ApiServer): the apps built on the API (their constants)
 * and the users' pending permissions requests from apps.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Apps by id, each its JSON object (api.md §5 AppConstants and App). The app itself (id 1, the
 * merchants of the default locations) is there from the start. Permissions requests are kept per
 * user in the order made; the oldest pending one is the one answered.
 */
public final class Apps {

    private final Map<Long, JSONObject> apps = new LinkedHashMap<>();
    private final Map<Long, List<JSONObject>> requestsByUser = new LinkedHashMap<>();

    /** Serves the app and permissions-request lookups on {@code server}. */
    public Apps(final ApiServer server, final Accounts accounts) {
        try {
            add(new JSONObject().put("id", 1).put("name", "Teldania")
                    .put("description", "Pay with your phone, earn rewards and order ahead.")
                    .put("merchant_ids", new JSONArray().put(101).put(102).put(103))
                    .put("custom_attributes", new JSONObject()));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        server.route("GET", "/v15/apps/(\\d+)", call -> {
            final JSONObject app = get(Long.parseLong(call.match.group(1)));
            return null == app ? Errors.reply(404, "App not found.", "app", "not_found")
                    : Accounts.wrap("app", app);
        });
        server.route("GET", "/v15/permissions_requests", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONObject pending = oldestPending(user.getLong("id"));
            return null == pending ? ApiServer.Reply.json(200, "")
                    : Accounts.wrap("permissions_request", pending);
        });
    }

    /** Adds or replaces an app (its {@code id} key). */
    public synchronized void add(final JSONObject app) throws org.json.JSONException {
        apps.put(app.getLong("id"), app);
    }

    /** @return the app with that id, or null. */
    public synchronized JSONObject get(final long id) {
        return apps.get(id);
    }

    /** Adds a permissions request (api.md §5 PermissionsRequest) for the user. */
    public synchronized void addPermissionsRequest(final long userId, final JSONObject request) {
        requestsByUser.computeIfAbsent(userId, id -> new ArrayList<>()).add(request);
    }

    private synchronized JSONObject oldestPending(final long userId) {
        for (final JSONObject request : requestsByUser.getOrDefault(userId, new ArrayList<>())) {
            if ("pending".equals(request.optString("state"))) {
                return request;
            }
        }
        return null;
    }
}
