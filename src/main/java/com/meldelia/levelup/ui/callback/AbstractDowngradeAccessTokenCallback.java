package com.meldelia.levelup.ui.callback;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.core.model.AccessToken;
import com.meldelia.levelup.core.model.factory.json.AccessTokenJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see AbstractRetryingRefreshCallback
 */
public abstract class AbstractDowngradeAccessTokenCallback extends
        AbstractRetryingRefreshCallback {

    /**
     * @param cacheKey a key for storing in the database to ensure we only process one of the same
     *            requests at a time. Note that this does not selectively allow multiple types of
     *            the same request.
     */
    public AbstractDowngradeAccessTokenCallback(@NonNull final AbstractRequest request,
            @NonNull final String cacheKey) {
        super(request, cacheKey);
    }

    /**
     * @param in the parcel to read from.
     */
    public AbstractDowngradeAccessTokenCallback(@NonNull final Parcel in) {
        super(in);
    }

    /**
     * Called when an {@link AccessToken} for an unauthenticated user is received.
     *
     * @param activity the activity being used to receive responses
     * @param accessToken an {@link AccessToken} for an unauthenticated (guest) user.
     */
    @CallSuper
    protected abstract void onAccessTokenDowngraded(@NonNull final FragmentActivity activity,
            @NonNull final AccessToken accessToken);

    @Nullable
    @Override
    protected final Parcelable parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {

        final JSONObject jsonObject = new JSONObject(response.body);
        // getJSONObject throws JSONException if access_token is missing or not an object;
        // processResponse reports that as ERROR_PARSING.
        final JSONObject tokenObject = jsonObject.getJSONObject("access_token");

        // tokenObject is the nested object inside jsonObject, so overwriting user_id with 0 here
        // is what the factory sees when it parses the outer object.
        tokenObject.put("user_id", 0);

        final AccessToken downgradedToken = new AccessTokenJsonFactory().from(jsonObject);
        return downgradedToken;
    }

    @CallSuper
    @Override
    protected final void onSuccess(@NonNull final FragmentActivity activity,
            @Nullable final Parcelable result) {
        final AccessToken accessToken = (AccessToken) result;

        // A null result skips onAccessTokenDowngraded.
        if (null != accessToken) {
            onAccessTokenDowngraded(activity, accessToken);
        }
    }
}
