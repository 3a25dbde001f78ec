package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.RequestUtils;

/**
 * Builds the login request, which exchanges an email and password for an access token.
 */
public final class AccessTokenRequestConfig {

    @NonNull
    private final Context context;

    /**
     * @param context the context.
     */
    public AccessTokenRequestConfig(@NonNull final Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @param email the user's email.
     * @param password the user's password.
     * @return {@code POST v15/access_tokens} with
     *         {@code {"access_token": {"client_id", "email", "password"}}}, sent without a token.
     */
    @NonNull
    public AbstractRequest build(@NonNull final String email, @NonNull final String password) {
        final JsonObject token = new JsonObject();
        token.addProperty(RequestUtils.PARAM_CLIENT_ID, context.getPackageName());
        token.addProperty("email", email);
        token.addProperty("password", password);
        final JsonObject body = new JsonObject();
        body.add("access_token", token);
        return new LevelUpRequest(context, HttpMethod.POST, "v15", "access_tokens", null,
                new JsonElementRequestBody(body));
    }
}
