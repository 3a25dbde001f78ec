package com.meldelia.levelup.ui.callback;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldelia.levelup.core.model.LocationList;
import com.meldelia.levelup.core.model.factory.json.LocationJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base callback for handling responses from refreshing location lists.
 * <p>
 */
public abstract class AbstractLocationListRefreshCallback extends AbstractRetryingRefreshCallback {

    /**
     * @param cacheKey a key for storing in the database to ensure we only process one of the same
     * requests at a time. Note that this does not selectively allow multiple types of the same
     * request.
     */
    public AbstractLocationListRefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String cacheKey) {
        super(request, cacheKey);
    }

    /**
     * @param in the parcel to read from.
     */
    public AbstractLocationListRefreshCallback(@NonNull final Parcel in) {
        super(in);
    }

    @Nullable
    @Override
    protected final Parcelable parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response)
            throws LevelUpWorkerFragment.ResponseException, JSONException {
        final String responseString = response.body;
        // Here an empty body is a failure rather than a null result; the exception keeps the
        // original response.
        if (TextUtils.isEmpty(responseString)) {
            throw new LevelUpWorkerFragment.ResponseException(response, null);
        }
        final LocationJsonFactory factory = new LocationJsonFactory();

        // The body must be a JSON array; anything else throws JSONException, which processResponse
        // reports as ERROR_PARSING.
        return new LocationList(factory.fromList(new JSONArray(responseString)));
    }
}
