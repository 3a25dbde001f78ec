package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Reads a {@link User} from {@code {"user": {...}}}. Keys are the {@code users} column names;
 * money ({@code _amount}) is in cents; {@code gender} is "male" or "female".
 */
public final class UserJsonFactory {

    /**
     * @param json the outer object, holding {@code user}.
     * @return the user.
     * @throws JSONException if {@code user} or its {@code id} is missing.
     */
    @NonNull
    public User from(@NonNull final JSONObject json) throws JSONException {
        final JSONObject user = json.getJSONObject("user");

        final Map<String, String> customAttributes = new HashMap<>();
        final JSONObject attributes = user.optJSONObject("custom_attributes");
        if (null != attributes) {
            final Iterator<String> keys = attributes.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                customAttributes.put(key, optString(attributes, key));
            }
        }

        User.Gender gender = null;
        final String genderName = optString(user, "gender");
        if (null != genderName) {
            try {
                gender = User.Gender.valueOf(genderName.toUpperCase(Locale.US));
            } catch (final IllegalArgumentException e) {
                // An unknown gender is treated as none.
            }
        }

        return new User(user.getLong("id"), optString(user, "born_at"),
                user.optBoolean("connected_to_facebook"), customAttributes,
                user.optBoolean("debit_card_only"), optString(user, "email"),
                optString(user, "first_name"), gender, optString(user, "last_name"),
                user.optInt("merchants_visited_count"), user.optInt("order_count"),
                optString(user, "phone"), optString(user, "terms_accepted_at"),
                optMoney(user, "global_credit_amount"), optMoney(user, "total_savings_amount"));
    }

    /**
     * @return the string under {@code key}, or null if it is missing or JSON null.
     */
    @Nullable
    private static String optString(@NonNull final JSONObject json, @NonNull final String key)
            throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    /**
     * @return the money (cents) under {@code key}, or null if it is missing or JSON null.
     */
    @Nullable
    private static MonetaryValue optMoney(@NonNull final JSONObject json,
            @NonNull final String key) throws JSONException {
        return json.isNull(key) ? null : new MonetaryValue(json.getLong(key));
    }
}
