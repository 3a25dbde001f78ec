package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.CreditCard;

/**
 * The URI and the rows of the {@code credit_cards} table.
 */
public final class CreditCardColumns {

    /**
     * The column that marks the card the user pays with.
     */
    private static final String PROMOTED = "promoted";

    /**
     * @param context the context.
     * @return the URI of the {@code credit_cards} table.
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("credit_cards").build();
    }

    /**
     * @param promoted the value to give every card.
     * @return the values that set the promoted flag.
     */
    @NonNull
    public static ContentValues defaultFlagValues(final boolean promoted) {
        final ContentValues values = new ContentValues(1);
        values.put(PROMOTED, promoted);
        return values;
    }

    /**
     * @param card the card.
     * @return its row.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull final CreditCard card) {
        final ContentValues values = new ContentValues(7);
        values.put("id", card.getId());
        values.put("type", card.getType());
        values.put("description", card.getDescription());
        values.put("last_4", card.getLast4());
        values.put("expiration_month", card.getExpirationMonth());
        values.put("expiration_year", card.getExpirationYear());
        values.put(PROMOTED, card.isPromoted());
        return values;
    }

    private CreditCardColumns() {
        throw new UnsupportedOperationException();
    }
}
