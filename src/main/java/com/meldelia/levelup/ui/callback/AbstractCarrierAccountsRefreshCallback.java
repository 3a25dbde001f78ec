package com.meldelia.levelup.ui.callback;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.meldelia.levelup.core.model.CarrierAccount;
import com.meldelia.levelup.core.model.factory.json.CarrierAccountJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.AccessTokenApiRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

/**
 * For types T deriving from AbstractCarrierAccountsRefreshCallback, clients must declare
 * a static final field named CREATOR. The field must be public and non-null.
 */
public abstract class AbstractCarrierAccountsRefreshCallback extends
        AbstractRetryingRefreshCallback {

    /**
     Creates a request to set up carrier accounts.
     *
     @param activity the activity used to get the client identifier and access token.
     @return the request.
     */
    @NonNull
    public static AbstractRequest createCarrierAccountsRequest(@NonNull final Activity activity) {
        // The builder supplies both the context and the access token retriever passed to the
        // request below.
        final ApiRequestBuilder builder =
                new AccessTokenApiRequestBuilder(activity, new AccessTokenCacheRetriever());
        // A POST to carrier_accounts on API version v15; the two nulls leave the remaining request
        // arguments unset.
        return new LevelUpRequest(builder.context, HttpMethod.POST, "v15", "carrier_accounts",
                null, null, builder.accessTokenRetriever);
    }

    /**
     * Parses out the carrier account(s) from an API response.
     *
     * @param response the response to parse out.
     * @return the refreshed carrier account, or null if none parsed.
     * @throws LevelUpWorkerFragment.ResponseException if there is any invalid data.
     */
    @Nullable
    private static CarrierAccount parseCarrierAccount(
            @NonNull final LevelUpResponse response)
            throws LevelUpWorkerFragment.ResponseException {
        try {
            final String responseString = response.body;
            // TextUtils.isEmpty covers both null and "", so an empty body yields a null result
            // rather than an exception.
            return !TextUtils.isEmpty(responseString)
                    ? new CarrierAccountJsonFactory().from(responseString) : null;
        } catch (JsonParseException e) {
            // The failure is wrapped with the original response so processResponse hands that same
            // response to onFailure before rethrowing.
            throw new LevelUpWorkerFragment.ResponseException(response, e);
        }
    }

    /**
     * @param cacheKey a key for storing in the database to ensure we only process one of the same
     * requests at a time. Note that this does not selectively allow multiple types of the same
     * request.
     */
    public AbstractCarrierAccountsRefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String cacheKey) {
        super(request, cacheKey);
    }

    /**
     * @param in the parcel to read from.
     */
    public AbstractCarrierAccountsRefreshCallback(@NonNull final Parcel in) {
        super(in);
    }

    /**
     * Called when a carrier account is parsed.
     *
     * @param activity the activity that is waiting for responses.
     * @param carrierAccount the carrier account that was refreshed
     */
    @CallSuper
    protected abstract void
    onCarrierAccountRefreshed(@NonNull final FragmentActivity activity,
            @NonNull final CarrierAccount carrierAccount);

    /**
     * Final so parsing cannot be replaced; subclasses receive the parsed account through
     * onCarrierAccountRefreshed.
     */
    @Nullable
    @Override
    protected final Parcelable parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response)
            throws LevelUpWorkerFragment.ResponseException {
        return parseCarrierAccount(response);
    }

    @CallSuper
    @Override
    protected final void onSuccess(@NonNull final FragmentActivity activity,
            @Nullable final Parcelable result) {
        // The result is whatever parseResponse returned, which is null when the response body was
        // empty.
        onCarrierAccountRefreshed(activity, (CarrierAccount) result);
    }
}
