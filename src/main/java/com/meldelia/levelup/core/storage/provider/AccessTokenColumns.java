package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.AccessToken;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;

/**
 * The URI and the rows of the {@code oauths} table, which holds the logged-in user's token.
 */
public final class AccessTokenColumns {

    /**
     * @param context the context.
     * @return the URI of the {@code oauths} table.
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context) {
        return AccessTokenCacheRetriever.getOauthsUri(context);
    }

    /**
     * @param accessToken the token.
     * @return its row: {@code oauth_token}, {@code user_id}, {@code merchant_id}.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull final AccessToken accessToken) {
        final ContentValues values = new ContentValues(3);
        values.put("oauth_token", accessToken.getAccessToken());
        values.put("user_id", accessToken.getUserId());
        values.put("merchant_id", accessToken.getMerchantId());
        return values;
    }

    private AccessTokenColumns() {
        throw new UnsupportedOperationException();
    }
}
