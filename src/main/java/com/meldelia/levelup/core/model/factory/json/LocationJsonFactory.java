package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a {@link Location} from {@code {"location": {...}}}, and lists from a JSON array of such
 * objects. Keys are the {@code locations} column names; {@code categories} is an array of category
 * ids.
 */
public final class LocationJsonFactory {

    /**
     * @param json the outer object, holding {@code location}.
     * @return the location.
     * @throws JSONException if {@code location} or its {@code id} is missing.
     */
    @NonNull
    public Location from(@NonNull final JSONObject json) throws JSONException {
        final JSONObject location = json.getJSONObject("location");
        final Location result = new Location(location.getLong("id"),
                location.optLong("merchant_id"), optString(location, "merchant_name"),
                optString(location, "name"), optString(location, "street_address"),
                optString(location, "extended_address"), optString(location, "locality"),
                optString(location, "region"), optString(location, "postal_code"),
                optString(location, "phone"), optString(location, "hours"),
                location.optDouble("latitude", 0), location.optDouble("longitude", 0),
                optString(location, "pickup_menu_url"), optString(location, "delivery_menu_url"));
        final JSONArray categories = location.optJSONArray("categories");
        if (null != categories) {
            final long[] ids = new long[categories.length()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = categories.getLong(i);
            }
            result.setCategoryIds(ids);
        }
        return result;
    }

    /**
     * @param json an array of {@code {"location": {...}}} objects.
     * @return the locations, in the array's order.
     * @throws JSONException if an element is not a location.
     */
    @NonNull
    public List<Location> fromList(@NonNull final JSONArray json) throws JSONException {
        final List<Location> locations = new ArrayList<Location>(json.length());
        for (int i = 0; i < json.length(); i++) {
            locations.add(from(json.getJSONObject(i)));
        }
        return locations;
    }

    /**
     * @return the string under {@code key}, or null if it is missing or JSON null.
     */
    @Nullable
    private static String optString(@NonNull final JSONObject json, @NonNull final String key)
            throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }
}
