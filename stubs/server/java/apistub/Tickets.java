/*
 * Part of the stand-in API server (see ApiServer): the support tickets users send, in memory.
 */
package apistub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's support tickets: each is {@code {"user_id", "category", "body"}}, in the order
 * received. A ticket needs a category and a body.
 */
public final class Tickets {

    private final List<JSONObject> tickets = new ArrayList<>();

    /** Serves the ticket requests on {@code server}. */
    public Tickets(final ApiServer server, final Accounts accounts) {
        server.route("POST", "/v14/tickets", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONObject ticket = new JSONObject(call.body).getJSONObject("ticket");
            final String category = ticket.optString("category");
            final String body = ticket.optString("body");
            if (category.isEmpty() || body.isEmpty()) {
                return Errors.reply(422, "A ticket needs a category and a message.", "ticket",
                        category.isEmpty() ? "category_missing" : "body_missing");
            }
            final JSONObject stored = new JSONObject().put("user_id", user.getLong("id"))
                    .put("category", category).put("body", body);
            synchronized (tickets) {
                tickets.add(stored);
            }
            return ApiServer.Reply.json(200, new JSONObject().put("ticket", stored).toString());
        });
    }

    /** @return the tickets received so far. */
    public List<JSONObject> all() {
        synchronized (tickets) {
            return new ArrayList<>(tickets);
        }
    }
}
