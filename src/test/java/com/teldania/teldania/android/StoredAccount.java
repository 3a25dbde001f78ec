package com.teldania.teldania.android;

import android.content.ContentValues;
import android.content.Context;

import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;

import org.json.JSONObject;

import apistub.Accounts;

/**
 * Creates an account on the stand-in server and stores it in the app as a completed login
 * does: the access token in {@code oauths} and the user's row in {@code users}.
 */
public final class StoredAccount {

    /** @return the server's user object. */
    public static JSONObject create(final Context context, final Accounts accounts,
            final String firstName, final String email, final String password) throws Exception {
        final JSONObject user = accounts.createUser(firstName, "Tester", email, password);
        final long id = user.getLong("id");
        final ContentValues token = new ContentValues();
        token.put("oauth_token", accounts.issueToken(id));
        token.put("user_id", id);
        context.getContentResolver().insert(AccessTokenCacheRetriever.getOauthsUri(context), token);
        final ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("email", email);
        row.put("merchants_visited_count", 0);
        row.put("order_count", 0);
        context.getContentResolver().insert(ContentUriBuilder.getUri(context), row);
        return user;
    }

    private StoredAccount() {
    }
}
