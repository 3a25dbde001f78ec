package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.RequestUtils;

import java.util.Locale;

/**
 * Builds the requests on the current user.
 */
public final class AccessTokenRequest {

    /**
     * The current user's endpoint.
     */
    static final String ENDPOINT_CURRENT_USER = "users/me";

    @NonNull
    private final Context context;

    @Nullable
    private final AccessTokenRetriever accessTokenRetriever;

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever, or null for requests without a token.
     */
    public AccessTokenRequest(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        this.context = context.getApplicationContext();
        this.accessTokenRetriever = accessTokenRetriever;
    }

    /**
     * @return the request that gets the current user.
     */
    @NonNull
    public AbstractRequest newUserRequest() {
        return new LevelUpRequest(context, HttpMethod.GET, "v15", ENDPOINT_CURRENT_USER, null, null,
                accessTokenRetriever);
    }

    /**
     * @param firstName the new user's first name.
     * @param lastName the new user's last name.
     * @param email the new user's email.
     * @param password the new user's password.
     * @param location the device's location, or null.
     * @return {@code POST v15/users} with {@code {"user": {...}}}, which creates the user.
     */
    @NonNull
    public AbstractRequest build(@NonNull final String firstName, @NonNull final String lastName,
            @NonNull final String email, @NonNull final String password,
            @Nullable final android.location.Location location) {
        final JsonObject user = new JsonObject();
        user.addProperty(RequestUtils.PARAM_CLIENT_ID, context.getPackageName());
        user.addProperty("first_name", firstName);
        user.addProperty("last_name", lastName);
        user.addProperty("email", email);
        user.addProperty("password", password);
        if (null != location) {
            user.addProperty("latitude", location.getLatitude());
            user.addProperty("longitude", location.getLongitude());
        }
        final JsonObject body = new JsonObject();
        body.add("user", user);
        return new LevelUpRequest(context, HttpMethod.POST, "v15", "users", null,
                new JsonElementRequestBody(body), accessTokenRetriever);
    }

    /**
     * Builds the request that updates the current user with the fields put into it.
     */
    public static final class Builder {

        @NonNull
        private final Context context;

        @Nullable
        private final AccessTokenRetriever accessTokenRetriever;

        @NonNull
        private final JsonObject user = new JsonObject();

        /**
         * @param context the context.
         * @param accessTokenRetriever the token's retriever.
         */
        public Builder(@NonNull final Context context,
                @Nullable final AccessTokenRetriever accessTokenRetriever) {
            this.context = context.getApplicationContext();
            this.accessTokenRetriever = accessTokenRetriever;
        }

        /**
         * @param key the field's key, e.g. "first_name".
         * @param value the new value.
         * @return this builder.
         */
        @NonNull
        public Builder put(@NonNull final String key, @Nullable final String value) {
            user.addProperty(key, value);
            return this;
        }

        /**
         * @param gender the new gender, or null to clear it.
         * @return this builder.
         */
        @NonNull
        public Builder setGender(@Nullable final User.Gender gender) {
            return put("gender", null == gender ? null : gender.name().toLowerCase(Locale.US));
        }

        /**
         * @param phone the new phone number.
         * @return this builder.
         */
        @NonNull
        public Builder setPhone(@Nullable final String phone) {
            return put("phone", phone);
        }

        /**
         * @param key the attribute's key.
         * @param value the new value, or null to clear it.
         * @return this builder.
         */
        @NonNull
        public Builder setCustomAttribute(@NonNull final String key,
                @Nullable final String value) {
            if (!user.has("custom_attributes")) {
                user.add("custom_attributes", new JsonObject());
            }
            user.getAsJsonObject("custom_attributes").addProperty(key, value);
            return this;
        }

        /**
         * @return {@code PUT v15/users/me} with {@code {"user": {...}}} holding the fields put.
         */
        @NonNull
        public AbstractRequest build() {
            final JsonObject body = new JsonObject();
            body.add("user", user);
            return new LevelUpRequest(context, HttpMethod.PUT, "v15", ENDPOINT_CURRENT_USER, null,
                    new JsonElementRequestBody(body), accessTokenRetriever);
        }
    }
}
