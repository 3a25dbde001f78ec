package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.UserAddress;

import java.util.List;

/**
 * Reads {@link UserAddress}es from {@code {"user_address": {...}}} objects; keys are the
 * {@code user_addresses} column names, {@code address_type} is "delivery".
 */
public final class UserAddressJsonFactory {

    /**
     * @param json the response body.
     * @return the address.
     * @throws com.google.gson.JsonParseException if the body holds no address.
     */
    @NonNull
    public UserAddress from(@NonNull final String json) {
        return ModelGson.fromWrapped(json, "user_address", UserAddress.class);
    }

    /**
     * @param json a JSON array of {@code {"user_address": {...}}} objects.
     * @return the addresses, in the array's order.
     * @throws com.google.gson.JsonParseException if the body is no such array.
     */
    @NonNull
    public List<UserAddress> fromList(@NonNull final String json) {
        return ModelGson.fromWrappedList(json, "user_address", UserAddress.class);
    }
}
