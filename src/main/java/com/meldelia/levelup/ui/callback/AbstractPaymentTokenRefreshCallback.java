package com.meldelia.levelup.ui.callback;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.PaymentToken;
import com.meldelia.levelup.core.model.factory.json.PaymentTokenJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.core.storage.provider.ContentProviderUtils;
import com.meldelia.levelup.core.storage.provider.ContentUriResolver;
import com.meldelia.levelup.core.util.ArgumentUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link LevelUpWorkerCallback} for refreshing a {@link PaymentToken}.
 * <p>
 * This class will automatically save the {@link PaymentToken} before it returns it to clients. A
 * {@link LevelUpResponse} is parsed and saved using
 * {@link #savePaymentToken(Context, LevelUpResponse)}.
 * <p>
 */
public abstract class AbstractPaymentTokenRefreshCallback extends AbstractRetryingRefreshCallback {

    /**
     * Saves a {@link PaymentToken} for the current access token in the given {@link LevelUpResponse}. This
     * will remove any previously saved payment token before it saves the one in the response.
     *
     * @param context the context to use.
     * @param response the {@link LevelUpResponse} from the server.
     * @return the parsed {@link PaymentToken}.
     * @throws JSONException if the payment token could not be parsed.
     */
    @NonNull
    private static PaymentToken savePaymentToken(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        // The body is parsed before the delete, so a malformed response does not remove the stored
        // token.
        final PaymentToken paymentToken =
                new PaymentTokenJsonFactory().from(new JSONObject(response.body));

        final ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        final Uri tokenUri = ContentUriResolver.getContentUri(context);

        // The delete has no selection and runs before the insert, so only the new token remains
        // after the batch.
        operations.add(ContentProviderOperation.newDelete(tokenUri).build());
        operations.add(ContentProviderOperation.newInsert(tokenUri)
                .withValues(ContentUriResolver.toContentValues(paymentToken)).build());

        // A URI without an authority is rejected before the batch is applied.
        ContentProviderUtils.applyBatch(context,
                ArgumentUtils.checkNotNull(tokenUri.getAuthority()), operations);
        return paymentToken;
    }

    /**
     * @param cacheKey a key for storing in the database to ensure we only process one of the same
     * requests at a time. Note that this does not selectively allow multiple types of the same
     * request.
     */
    public AbstractPaymentTokenRefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String cacheKey) {
        super(request, cacheKey);
    }

    /**
     * @param in the parcel to read from.
     */
    public AbstractPaymentTokenRefreshCallback(@NonNull final Parcel in) {
        super(in);
    }

    @Nullable
    @Override
    protected final Parcelable parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        return savePaymentToken(context, response);
    }

    @CallSuper
    @Override
    protected final void onFailure(@NonNull final Context context,
            @NonNull final LevelUpResponse response) {
        // The superclass handling runs before the local cleanup.
        super.onFailure(context, response);
        // A not-found response deletes every stored payment token.
        if (ResponseCode.ERROR_NOT_FOUND == response.status) {
            context.getContentResolver().delete(ContentUriResolver.getContentUri(context), null,
                    null);
        }
    }
}
