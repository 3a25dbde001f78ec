/*
 * Part of the stand-in API server (see ApiServer): user accounts and the access tokens issued
 * for them, in memory.
 */
package apistub;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The server's accounts: each user is its JSON object (the keys the app reads) plus a password;
 * each access token maps to one user.
 */
public final class Accounts {

    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, String> passwords = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new LinkedHashMap<>();
    private final List<String> passwordResets = new ArrayList<>();
    private long nextId = 1;

    /** The name of the one app this server hosts, where every account is made. */
    public static final String APP_NAME = "Teldania";

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** The shortest password an account takes. */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /** Serves the account requests on {@code server}. */
    public Accounts(final ApiServer server) {
        server.route("GET", "/v15/users/me", call -> {
            final JSONObject user = userOf(call);
            return null == user ? unauthorized() : wrap("user", user);
        });
        // The registration check: whether an account has the email.
        server.route("GET", "/v15/registration", call -> {
            final String email = queryParam(call.query, "email");
            final JSONObject user = null == email ? null : byEmail(email);
            if (null == user) {
                return Errors.reply(404, "No account has that email.", "registration", "not_found");
            }
            return wrap("registration", new JSONObject().put("app_name", APP_NAME)
                    .put("description", "Welcome back, " + user.optString("first_name") + "!"));
        });
        // Log in: an access token for a known email and its password.
        server.route("POST", "/v15/access_tokens", call -> {
            final JSONObject request = new JSONObject(call.body).getJSONObject("access_token");
            final JSONObject user = login(request.optString("email"), request.optString("password"));
            if (null == user) {
                return Errors.reply(422, "Incorrect email or password.", "access_token",
                        "invalid_credentials");
            }
            final long id = user.getLong("id");
            return wrap("access_token", new JSONObject().put("token", issueToken(id))
                    .put("user_id", id).put("merchant_id", JSONObject.NULL));
        });
        // Sign up: a new account.
        server.route("POST", "/v15/users", call -> {
            final JSONObject request = new JSONObject(call.body).getJSONObject("user");
            final String email = request.optString("email").trim();
            final String firstName = request.optString("first_name").trim();
            final String lastName = request.optString("last_name").trim();
            final String password = request.optString("password");
            if (!EMAIL.matcher(email).matches()) {
                return Errors.reply(422, "Email is not valid.", "user", "email_invalid");
            }
            if (null != byEmail(email)) {
                return Errors.reply(422, "Email is already taken.", "user", "email_taken");
            }
            if (firstName.isEmpty() || lastName.isEmpty()) {
                return Errors.reply(422, "Name can't be blank.", "user", "name_blank");
            }
            if (password.length() < MIN_PASSWORD_LENGTH) {
                return Errors.reply(422, "Password is too short (at least " + MIN_PASSWORD_LENGTH
                        + " characters).", "user", "password_short");
            }
            return ApiServer.Reply.json(201, new JSONObject()
                    .put("user", createUser(firstName, lastName, email, password)).toString());
        });
        // Forgot password: a reset link for the account with the email.
        server.route("POST", "/v15/passwords", call -> {
            final String email =
                    new JSONObject(call.body).getJSONObject("password").optString("email").trim();
            if (null == byEmail(email)) {
                return Errors.reply(404, "No account has that email.", "password", "not_found");
            }
            synchronized (this) {
                passwordResets.add(email);
            }
            return ApiServer.Reply.json(200, "{}");
        });
    }

    /** @return the emails a password reset was sent to, in order. */
    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    /** @return the decoded value of {@code key} in a raw query, or null. */
    static String queryParam(final String query, final String key) {
        if (null == query) {
            return null;
        }
        for (final String pair : query.split("&")) {
            final int equals = pair.indexOf('=');
            if (equals > 0 && key.equals(URLDecoder.decode(pair.substring(0, equals),
                    StandardCharsets.UTF_8))) {
                return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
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

    /** @return the user the access token was issued for, or null. */
    public synchronized JSONObject userOfToken(final String token) {
        final Long id = null == token ? null : tokens.get(token);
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

    /** @return the user with that id, or null. */
    public synchronized JSONObject byId(final long id) {
        return users.get(id);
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

    /** Sets the user's password. */
    public synchronized void setPassword(final long userId, final String password) {
        passwords.put(userId, password);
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
