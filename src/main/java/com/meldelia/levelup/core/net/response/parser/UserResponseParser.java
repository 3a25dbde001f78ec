/*
 * Parses a user response body with org.json and UserJsonFactory, then turns org.json's checked
 * JSONException into Gson's unchecked JsonParseException, as ResponseParser declares.
 */
package com.meldelia.levelup.core.net.response.parser;

import android.support.annotation.NonNull;

import com.google.gson.JsonParseException;
import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.model.factory.json.UserJsonFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a {@link User} from {@code {"user": {...}}}.
 */
public final class UserResponseParser implements ResponseParser<User> {

    @NonNull
    @Override
    public User parse(@NonNull final String body) {
        try {
            // The factory receives the whole body object, wrapper key included.
            return new UserJsonFactory().from(new JSONObject(body));
        } catch (final JSONException e) {
            // The original JSONException is kept as the cause.
            throw new JsonParseException(e);
        }
    }
}
