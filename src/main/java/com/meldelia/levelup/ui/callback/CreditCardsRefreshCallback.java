/*
 * Reloads the user's credit cards from the server into the credit_cards table. startRefresh builds
 * a GET request for the v15 credit_cards endpoint with the cached access token. It hands that
 * request to LevelUpWorkerFragment along with a new callback and the cards content URI, and the
 * worker later passes the answer to parseResponse. parseResponse turns the JSON array into one
 * batch that deletes every row and then inserts one row per card. The table thus holds exactly the
 * server's list, and an empty array empties it.
 */
package com.meldelia.levelup.ui.callback;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.meldelia.levelup.core.model.factory.json.CreditCardJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.ContentProviderUtils;
import com.meldelia.levelup.core.storage.provider.CreditCardColumns;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Refreshes the user's credit cards ({@code GET v15/credit_cards}): the {@code credit_cards} table
 * is replaced by the cards the server lists.
 */
public final class CreditCardsRefreshCallback extends AbstractRetryingRefreshCallback<Parcelable> {

    /**
     * Parcelable creator.
     */
    public static final Creator<CreditCardsRefreshCallback> CREATOR =
            createCreator(CreditCardsRefreshCallback.class);

    /**
     * @param request the cards request.
     * @param tag the tag of the worker that runs it.
     */
    public CreditCardsRefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String tag) {
        super(request, tag);
    }

    /**
     * @param in the parcel.
     */
    public CreditCardsRefreshCallback(@NonNull final Parcel in) {
        super(in);
    }

    /**
     * Starts the refresh, unless one is running.
     *
     * @param context the context.
     * @param fragmentManager the fragment manager the worker is added to.
     */
    public static void startRefresh(@NonNull final Context context,
            @NonNull final FragmentManager fragmentManager) {
        final AbstractRequest request = new LevelUpRequest(context, HttpMethod.GET, "v15",
                "credit_cards", null, null, new AccessTokenCacheRetriever());
        // The tag is always this class's name, so every refresh started here carries the same tag.
        LevelUpWorkerFragment.startRequest(fragmentManager, request,
                new CreditCardsRefreshCallback(request, CreditCardsRefreshCallback.class.getName()),
                CreditCardColumns.getContentUri(context), null, null);
    }

    @Override
    protected Parcelable parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        final JSONArray cards = new JSONArray(response.body);
        final CreditCardJsonFactory factory = new CreditCardJsonFactory();
        final Uri uri = CreditCardColumns.getContentUri(context);
        // The capacity is one slot per card plus the leading delete; three cards, for example,
        // give four operations.
        final ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>(cards.length() + 1);
        // The unfiltered delete comes first, so the inserts that follow are not removed with the
        // old rows.
        operations.add(ContentProviderOperation.newDelete(uri).build());
        for (int i = 0; i < cards.length(); i++) {
            // Each card object goes through CreditCardJsonFactory and then CreditCardColumns to
            // become a row; a parse failure throws JSONException before the batch is applied,
            // which keeps the old rows.
            operations.add(ContentProviderOperation.newInsert(uri)
                    .withValues(CreditCardColumns.toContentValues(
                            factory.from(cards.getJSONObject(i))))
                    .build());
        }
        ContentProviderUtils.applyBatch(context, uri.getAuthority(), operations);
        // No model is returned; the table's new contents are the result.
        return null;
    }
}
