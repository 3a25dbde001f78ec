/*
 * Part of the stand-in API server (see ApiServer): the devices users register for push messages
 * and the beacon check-ins they send, in memory.
 */
package apistub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's push devices, {@code {"user_id", "registration_id"}} (one per user and token), and
 * beacon check-ins, {@code {"user_id", "major_id", "minor_id"}} in the order received. Both need a
 * logged-in user.
 */
public final class Devices {

    private final List<JSONObject> devices = new ArrayList<>();
    private final List<JSONObject> checkins = new ArrayList<>();

    /** Serves the device and check-in requests on {@code server}. */
    public Devices(final ApiServer server, final Accounts accounts) {
        server.route("POST", "/v15/gcm_devices", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final String token = new JSONObject(call.body).getJSONObject("gcm_device")
                    .optString("registration_id");
            if (token.isEmpty()) {
                return Errors.reply(422, "A device needs a registration id.", "gcm_device",
                        "registration_id_missing");
            }
            final JSONObject device = new JSONObject().put("user_id", user.getLong("id"))
                    .put("registration_id", token);
            synchronized (devices) {
                if (find(user.getLong("id"), token) == null) {
                    devices.add(device);
                }
            }
            return Accounts.wrap("gcm_device", device);
        });
        server.route("POST", "/v15/beacon_checkins", call -> {
            final JSONObject user = accounts.userOf(call);
            if (null == user) {
                return Accounts.unauthorized();
            }
            final JSONObject beacon = new JSONObject(call.body).getJSONObject("beacon");
            final String major = beacon.optString("major_id");
            final String minor = beacon.optString("minor_id");
            if (!major.matches("\\d+") || !minor.matches("\\d+")) {
                return Errors.reply(422, "A check-in needs a beacon's major and minor ids.",
                        "beacon", "invalid");
            }
            final JSONObject checkin = new JSONObject().put("user_id", user.getLong("id"))
                    .put("major_id", major).put("minor_id", minor);
            synchronized (checkins) {
                checkins.add(checkin);
            }
            return Accounts.wrap("beacon_checkin", checkin);
        });
    }

    private JSONObject find(final long userId, final String token) {
        for (final JSONObject device : devices) {
            if (device.optLong("user_id") == userId
                    && token.equals(device.optString("registration_id"))) {
                return device;
            }
        }
        return null;
    }

    /** @return the devices the user registered. */
    public List<JSONObject> devicesOf(final long userId) {
        return of(devices, userId);
    }

    /** @return the beacon check-ins the user sent, oldest first. */
    public List<JSONObject> checkinsOf(final long userId) {
        return of(checkins, userId);
    }

    private static List<JSONObject> of(final List<JSONObject> list, final long userId) {
        synchronized (list) {
            final List<JSONObject> mine = new ArrayList<>();
            for (final JSONObject item : list) {
                if (item.optLong("user_id") == userId) {
                    mine.add(item);
                }
            }
            return mine;
        }
    }
}
