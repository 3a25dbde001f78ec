/*
 * Part of the stand-in API server (see ApiServer): the error body the app parses.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds {@code {"errors":[{"message":..,"object":..,"code":..}]}} answers.
 */
public final class Errors {

    public static ApiServer.Reply reply(final int status, final String message) {
        return reply(status, message, null, null);
    }

    public static ApiServer.Reply reply(final int status, final String message, final String object,
            final String code) {
        final JSONObject error = new JSONObject();
        try {
            error.put("message", message);
            error.put("object", object);
            error.put("code", code);
            final JSONArray errors = new JSONArray().put(error);
            return ApiServer.Reply.json(status, new JSONObject().put("errors", errors).toString());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Errors() {
    }
}
