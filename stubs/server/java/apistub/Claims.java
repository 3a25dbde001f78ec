/*
 * Part of the stand-in API server (see ApiServer): the campaign claims the users hold, in memory.
 * A claim's value is credit the user can spend; loyalty and rewards count it.
 */
package apistub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's claims: each claim is its JSON object (api.md §5 Claim: {@code id},
 * {@code campaign_id}, {@code code}, {@code value_amount}, {@code value_remaining_amount}), kept
 * per user in the order they were made.
 */
public final class Claims {

    private final Map<Long, List<JSONObject>> byUser = new LinkedHashMap<>();
    private long nextId = 1;

    /**
     * Adds a claim for the user. A missing {@code id} is given; {@code value_remaining_amount}
     * defaults to {@code value_amount}.
     *
     * @return the stored claim object.
     */
    public synchronized JSONObject add(final long userId, final JSONObject claim)
            throws JSONException {
        if (!claim.has("id")) {
            claim.put("id", nextId++);
        }
        if (!claim.has("value_remaining_amount")) {
            claim.put("value_remaining_amount", claim.optLong("value_amount"));
        }
        byUser.computeIfAbsent(userId, id -> new ArrayList<>()).add(claim);
        return claim;
    }

    /** Adds a claim of {@code valueAmount} cents from the campaign's code; returns it. */
    public JSONObject add(final long userId, final long campaignId, final String code,
            final long valueAmount) throws JSONException {
        return add(userId, new JSONObject().put("campaign_id", campaignId).put("code", code)
                .put("value_amount", valueAmount));
    }

    /** @return the user's claims, oldest first (a copy). */
    public synchronized List<JSONObject> of(final long userId) {
        return new ArrayList<>(byUser.getOrDefault(userId, new ArrayList<>()));
    }
}
