/*
 * Part of the stand-in API server (see ApiServer): the apps built on the API (their constants)
 * and the users' pending permissions requests from apps.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Apps by id, each its JSON object (api.md §5 AppConstants and App). The app itself (id 1, the
 * merchants of the default locations) is there from the start. Permissions requests are kept per
 * user in the order made; the oldest pending one is the one answered. Accepting a pending request
 * grants the app its permissions, rejecting withdraws them; a request no longer pending cannot be
 * changed (409).
 */
public final class Apps {

    private final Map<Long, JSONObject> apps = new LinkedHashMap<>();
    private final Map<Long, List<JSONObject>> requestsByUser = new LinkedHashMap<>();
    /** Permission key names granted, by user id and then app id. */
    private final Map<Long, Map<Long, Set<String>>> grants = new LinkedHashMap<>();
    private long nextAppId = 1000;
    private long nextRequestId = 1;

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
        server.route("GET", "/v15/permissions_requests/(\\d+)", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONObject request = find(user.getLong("id"), Long.parseLong(call.match.group(1)));
            return null == request ? Errors.reply(404, "Permissions request not found.",
                    "permissions_request", "not_found") : Accounts.wrap("permissions_request", request);
        });
        server.route("PUT", "/v15/permissions_requests/(\\d+)", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final String state = new JSONObject(call.body).getJSONObject("permissions_request")
                    .optString("state");
            synchronized (this) {
                final JSONObject request = find(user.getLong("id"),
                        Long.parseLong(call.match.group(1)));
                if (null == request) {
                    return Errors.reply(404, "Permissions request not found.",
                            "permissions_request", "not_found");
                }
                if (!"pending".equals(request.optString("state"))) {
                    return Errors.reply(409, "The permissions request is already "
                            + request.optString("state") + ".", "permissions_request", "conflict");
                }
                if (!"accepted".equals(state) && !"rejected".equals(state)) {
                    return Errors.reply(422, "State must be accepted or rejected.",
                            "permissions_request", "invalid");
                }
                request.put("state", state);
                final Set<String> granted = grantsOf(user.getLong("id"), request.getLong("app_id"));
                final JSONArray permissions = request.getJSONArray("permissions");
                for (int i = 0; i < permissions.length(); i++) {
                    final String keyname = permissions.getJSONObject(i).getString("keyname");
                    if ("accepted".equals(state)) {
                        granted.add(keyname);
                    } else {
                        granted.remove(keyname);
                    }
                }
                return Accounts.wrap("permissions_request", request);
            }
        });
    }

    /**
     * Registers another app and its pending request for permissions on the user's account, as
     * that app makes it through the API. Each key name is described for the user.
     *
     * @return the request (api.md §5 PermissionsRequest).
     */
    public synchronized JSONObject requestFromApp(final long userId, final String appName,
            final String... keynames) throws org.json.JSONException {
        final long appId = nextAppId++;
        add(new JSONObject().put("id", appId).put("name", appName)
                .put("description", appName + " works with your " + Accounts.APP_NAME
                        + " account.")
                .put("image_url", JSONObject.NULL));
        final JSONArray permissions = new JSONArray();
        for (final String keyname : keynames) {
            permissions.put(new JSONObject().put("keyname", keyname)
                    .put("description", describe(keyname)));
        }
        final JSONObject request = new JSONObject().put("id", nextRequestId++)
                .put("app_id", appId).put("state", "pending")
                .put("description", appName + " would like to connect to your account.")
                .put("accept_text", "Allow").put("reject_text", "Deny")
                .put("permissions", permissions);
        addPermissionsRequest(userId, request);
        return request;
    }

    /** @return the user's permissions request with that id, or null. */
    public synchronized JSONObject find(final long userId, final long requestId) {
        for (final JSONObject request : requestsByUser.getOrDefault(userId, new ArrayList<>())) {
            if (request.optLong("id") == requestId) {
                return request;
            }
        }
        return null;
    }

    /** @return the permission key names the user has granted the app (a live set). */
    public synchronized Set<String> grantsOf(final long userId, final long appId) {
        return grants.computeIfAbsent(userId, id -> new LinkedHashMap<>())
                .computeIfAbsent(appId, id -> new LinkedHashSet<>());
    }

    private static String describe(final String keyname) {
        switch (keyname) {
            case "read_user_basic_info":
                return "See your name and email address";
            case "read_user_orders":
                return "See your orders";
            case "create_orders":
                return "Place orders for you";
            case "manage_user_addresses":
                return "Manage your addresses";
            case "create_first_credit_card":
                return "Add your first card";
            default:
                return keyname.replace('_', ' ');
        }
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
