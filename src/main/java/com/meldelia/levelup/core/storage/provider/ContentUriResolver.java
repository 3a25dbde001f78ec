package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.PaymentToken;

/**
 * The URI and the rows of the {@code payment_tokens} table.
 */
public final class ContentUriResolver {

    /**
     * @param context the context.
     * @return the URI of the {@code payment_tokens} table.
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("payment_tokens")
                .build();
    }

    /**
     * @param paymentToken the payment token.
     * @return the values of its row.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull final PaymentToken paymentToken) {
        final ContentValues values = new ContentValues(4);
        values.put("id", paymentToken.getId());
        values.put("data", paymentToken.getData());
        values.put("action", paymentToken.getAction());
        values.put("message", paymentToken.getMessage());
        return values;
    }

    private ContentUriResolver() {
        throw new UnsupportedOperationException();
    }
}
