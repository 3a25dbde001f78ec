/*
 * Mirrors, in the local credit_cards table, a card removal or a default-card change that the
 * server has answered. parseResponse ignores the answer body and builds its batch from the two
 * fields. It either deletes the card's row, or runs two updates that first clear the default flag
 * on every row and then set it on this card. Both onSuccess and onErrorHandled then start
 * CreditCardsRefreshCallback, so the table is reloaded from the server whatever the outcome.
 */
package com.meldelia.levelup.ui.callback;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.core.model.CreditCard;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.ContentProviderUtils;
import com.meldelia.levelup.core.storage.provider.CreditCardColumns;

import java.util.ArrayList;

/**
 * Handles the answer to removing a card or making it the default one: the {@code credit_cards}
 * table follows, then the cards are refreshed from the server (after an error too).
 */
public final class CreditCardEditCallback extends AbstractSubmitRequestCallback<CreditCard> {

    /**
     * Parcelable creator.
     */
    public static final Creator<CreditCardEditCallback> CREATOR =
            createCreator(CreditCardEditCallback.class);

    /**
     * True if the card was removed, false if it was promoted.
     */
    private final boolean isRemoval;

    /**
     * The card being edited: only its id selects its row, and it is returned as the result.
     */
    @NonNull
    private final CreditCard card;

    /**
     * @param isRemoval true for a removal, false for a promotion.
     * @param card the card.
     */
    public CreditCardEditCallback(final boolean isRemoval, @NonNull final CreditCard card) {
        super();
        this.isRemoval = isRemoval;
        this.card = card;
    }

    /**
     * @param in the parcel.
     */
    public CreditCardEditCallback(@NonNull final Parcel in) {
        super(in);
        // Fields are read in the order writeToParcel writes them, after the superclass state, with
        // the flag as an int 1 or 0; changing one order without the other corrupts restored
        // callbacks.
        isRemoval = 0 != in.readInt();
        card = in.readParcelable(CreditCard.class.getClassLoader());
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isRemoval ? 1 : 0);
        dest.writeParcelable(card, flags);
    }

    @Override
    protected CreditCard parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) {
        final Uri uri = CreditCardColumns.getContentUri(context);
        // The id as the single argument for "id = ?"; card 42, for example, gives {"42"}.
        final String[] id = { String.valueOf(card.getId()) };
        final ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>(2);
        if (isRemoval) {
            operations.add(ContentProviderOperation.newDelete(uri).withSelection("id = ?", id)
                    .build());
        } else {
            // This update has no selection, so it clears the flag on every row; it must run before
            // the next one, or it would clear the flag that was just set.
            operations.add(ContentProviderOperation.newUpdate(uri)
                    .withValues(CreditCardColumns.defaultFlagValues(false)).build());
            operations.add(ContentProviderOperation.newUpdate(uri)
                    .withValues(CreditCardColumns.defaultFlagValues(true))
                    .withSelection("id = ?", id).build());
        }
        ContentProviderUtils.applyBatch(context, uri.getAuthority(), operations);
        return card;
    }

    @Override
    protected void onSuccess(@NonNull final FragmentActivity activity,
            @Nullable final CreditCard result) {
        super.onSuccess(activity, result);
        // The refresh replaces the whole table with the server's list, so the server has the last
        // word over the local edit.
        CreditCardsRefreshCallback.startRefresh(activity, activity.getSupportFragmentManager());
    }

    @Override
    public void onErrorHandled(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse result, final boolean isCanceled) {
        super.onErrorHandled(activity, result, isCanceled);
        // After an error the table may differ from the server, so it is reloaded as well.
        CreditCardsRefreshCallback.startRefresh(activity, activity.getSupportFragmentManager());
    }
}
