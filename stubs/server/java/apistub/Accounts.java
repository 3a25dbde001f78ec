/*
 * Part of the stand-in API server (see ApiServer): user accounts and the access tokens issued
 * for them, in memory.
 */
package apistub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The server's accounts: each user is its JSON object (the keys the app reads) plus a password;
 * each access token maps to one user.
 */
public final class Accounts {

    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, String> passwords = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new LinkedHashMap<>();
    private long nextId = 1;

    /** Serves the account requests on {@code server}. */
    public Accounts(final ApiServer server) {
        server.route("GET", "/v15/users/me", call -> {
            final JSONObject user = userOf(call);
            return null == user ? unauthorized() : wrap("user", user);
        });
    }

    /** Creates a user; returns its JSON object. */
    public synchronized JSONObject createUser(final String firstName, final String lastName,
            final String email, final String password) throws JSONException {
        final long id = nextId++;
        final JSONObject user = new JSONObject().put("id", id).put("email", email)
                .put("first_name", firstName).put("last_name", lastName)
                .put("custom_attributes", new JSONObject()).put("merchants_visited_count", 0)
                .put("order_count", 0);
        users.put(id, user);
        passwords.put(id, password);
        return user;
    }

    /** Issues a new access token for the user. */
    public synchronized String issueToken(final long userId) {
        final String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** @return the user whose token the call carries, or null. */
    public synchronized JSONObject userOf(final ApiServer.Call call) {
        if (null == call.authorization || !call.authorization.startsWith("Bearer ")) {
            return null;
        }
        final Long id = tokens.get(call.authorization.substring("Bearer ".length()));
        return null == id ? null : users.get(id);
    }

    /** @return the user with that email whose password matches, or null. */
    public synchronized JSONObject login(final String email, final String password) {
        for (final Map.Entry<Long, JSONObject> entry : users.entrySet()) {
            if (email.equalsIgnoreCase(entry.getValue().optString("email"))) {
                return password.equals(passwords.get(entry.getKey())) ? entry.getValue() : null;
            }
        }
        return null;
    }

    /** @return the user with that email, or null. */
    public synchronized JSONObject byEmail(final String email) {
        for (final JSONObject user : users.values()) {
            if (email.equalsIgnoreCase(user.optString("email"))) {
                return user;
            }
        }
        return null;
    }

    /** Copies the keys of {@code changes} into the user. */
    public synchronized void update(final JSONObject user, final JSONObject changes)
            throws JSONException {
        for (final Iterator<String> keys = changes.keys(); keys.hasNext();) {
            final String key = keys.next();
            user.put(key, changes.get(key));
        }
    }

    /** The 401 answer to a call without a valid token. */
    public static ApiServer.Reply unauthorized() {
        return Errors.reply(401, "Login required.");
    }

    /** @return {@code {"key": object}} as a 200 answer. */
    public static ApiServer.Reply wrap(final String key, final JSONObject object)
            throws JSONException {
        return ApiServer.Reply.json(200, new JSONObject().put(key, object).toString());
    }
}
