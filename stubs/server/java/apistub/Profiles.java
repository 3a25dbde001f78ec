/*
 * Part of the stand-in API server (see ApiServer): changes users make to their own profile.
 */
package apistub;

import org.json.JSONObject;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Serves {@code PUT v15/users/me} with {@code {"user": {...}}}: each field sent replaces the
 * user's, after checks (a valid email no other user has, names not blank, an ISO-8601 birth date,
 * a known gender, a password of six characters or more). {@code custom_attributes} are merged
 * (a null value removes one), and {@code favorite_location} is kept among them. Answers the user.
 */
public final class Profiles {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** Serves the profile requests on {@code server}. */
    public Profiles(final ApiServer server, final Accounts accounts) {
        server.route("PUT", "/v15/users/me", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONObject fields = new JSONObject(call.body).getJSONObject("user");
            final JSONObject changes = new JSONObject();
            String newPassword = null;
            for (final Iterator<String> keys = fields.keys(); keys.hasNext();) {
                final String key = keys.next();
                final Object value = fields.get(key);
                final String text = JSONObject.NULL.equals(value) ? null : value.toString();
                switch (key) {
                    case "email":
                        final JSONObject other = null == text ? null : accounts.byEmail(text);
                        if (null == text || !EMAIL.matcher(text).matches()) {
                            return Errors.reply(422, "Email is not valid.", "user", "email_invalid");
                        }
                        if (null != other && other.getLong("id") != user.getLong("id")) {
                            return Errors.reply(422, "Email is already taken.", "user", "email_taken");
                        }
                        changes.put(key, text);
                        break;
                    case "first_name":
                    case "last_name":
                        if (null == text || text.trim().isEmpty()) {
                            return Errors.reply(422, "Name can't be blank.", "user", "name_blank");
                        }
                        changes.put(key, text.trim());
                        break;
                    case "born_at":
                        try {
                            OffsetDateTime.parse(text);
                        } catch (DateTimeParseException | NullPointerException e) {
                            return Errors.reply(422, "Birthday is not a date.", "user", "born_at_invalid");
                        }
                        changes.put(key, text);
                        break;
                    case "gender":
                        if (null != text && !"male".equals(text) && !"female".equals(text)) {
                            return Errors.reply(422, "Gender is not known.", "user", "gender_invalid");
                        }
                        changes.put(key, null == text ? JSONObject.NULL : text);
                        break;
                    case "new_password":
                        if (null == text || text.length() < 6) {
                            return Errors.reply(422, "Password is too short.", "user", "password_short");
                        }
                        newPassword = text;
                        break;
                    case "custom_attributes":
                    case "favorite_location":
                        final JSONObject attributes = changes.has("custom_attributes")
                                ? changes.getJSONObject("custom_attributes")
                                : user.optJSONObject("custom_attributes");
                        final JSONObject merged = null == attributes ? new JSONObject()
                                : new JSONObject(attributes.toString());
                        final JSONObject sent = "favorite_location".equals(key)
                                ? new JSONObject().put(key, null == text ? JSONObject.NULL : text)
                                : fields.getJSONObject(key);
                        for (final Iterator<String> names = sent.keys(); names.hasNext();) {
                            final String name = names.next();
                            if (sent.isNull(name)) {
                                merged.remove(name);
                            } else {
                                merged.put(name, sent.get(name).toString());
                            }
                        }
                        changes.put("custom_attributes", merged);
                        break;
                    default:
                        changes.put(key, null == text ? JSONObject.NULL : text);
                        break;
                }
            }
            accounts.update(user, changes);
            if (null != newPassword) {
                accounts.setPassword(user.getLong("id"), newPassword);
            }
            return Accounts.wrap("user", user);
        });
    }
}
