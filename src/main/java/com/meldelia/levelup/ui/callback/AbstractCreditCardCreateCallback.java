package com.meldelia.levelup.ui.callback;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.core.model.CreditCard;
import com.meldelia.levelup.core.model.factory.json.CreditCardJsonFactory;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.ContentProviderUtils;
import com.meldelia.levelup.core.storage.provider.CreditCardColumns;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback invoked after a credit card has been submitted (created).
 * <p>
 * This conveniently performs the processing needed when a new credit card is created. These
 * things include
 * <ul>
 * <li>Making sure to mark the new credit card as the default.</li>
 * </ul>
 */
public abstract class AbstractCreditCardCreateCallback extends AbstractSubmitRequestCallback {
    /**
     * Default constructor.
     */
    public AbstractCreditCardCreateCallback() {
        super();
    }

    /**
     * @param in the parcel to read from.
     */
    public AbstractCreditCardCreateCallback(@NonNull final Parcel in) {
        super(in);
    }

    /**
     * Saves the {@link CreditCard} in the response to the service, ensuring that it is set as the
     * default card.
     * <p>
     * This overrides the default implementation to return a {@link CreditCard}.
     *
     * @param context the context to use.
     * @param response the {@link LevelUpResponse} from the server.
     * @return the parsed {@link CreditCard}.
     * @throws LevelUpWorkerFragment.ResponseException if the credit card could not be parsed.
     */
    @NonNull
    private static CreditCard saveCreditCard(@NonNull final Context context,
            @NonNull final LevelUpResponse response)
            throws LevelUpWorkerFragment.ResponseException, JSONException {
        try {
            // The body is parsed before any database write, so a malformed response leaves the
            // stored cards unchanged.
            final CreditCard creditCard = new CreditCardJsonFactory().from(new JSONObject(
                    response.body));

            final Uri creditCardsUri = CreditCardColumns.getContentUri(context);

            // Sized for exactly the two operations added below.
            final ArrayList<ContentProviderOperation> operations =
                    new ArrayList<ContentProviderOperation>(2);

            // Order matters: this update has no selection, so it clears the default flag on every
            // existing row before the insert, and cannot touch the new card's row.
            operations.add(ContentProviderOperation.newUpdate(creditCardsUri)
                    .withValues(CreditCardColumns.defaultFlagValues(false)).build());
            operations
                    .add(ContentProviderOperation.newInsert(creditCardsUri)
                            .withValues(CreditCardColumns.toContentValues(creditCard))
                            .build());

            // Both operations are submitted together as one batch against the authority of the
            // credit card URI.
            ContentProviderUtils.applyBatch(context, creditCardsUri.getAuthority(), operations);
            return creditCard;
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the factory is reported as a response failure tied
            // to this response, like other parse errors.
            throw new LevelUpWorkerFragment.ResponseException(response, e);
        }
    }

    @Override
    @CallSuper
    @Nullable
    protected final Parcelable parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response)
            throws LevelUpWorkerFragment.ResponseException, JSONException {
        return saveCreditCard(context, response);
    }

    /**
     * Notifies that the {@link CreditCard} has been created.
     *
     * @param activity the {@link FragmentActivity} waiting for the response.
     */
    @CallSuper
    protected abstract void onCreditCardCreated(@NonNull final FragmentActivity activity);

    @CallSuper
    @Override
    protected final void onSuccess(@NonNull final FragmentActivity activity,
            @Nullable final Parcelable result) {
        // A null result skips the notification entirely.
        if (null != (CreditCard) result) {
            onCreditCardCreated(activity);
        }
    }
}
