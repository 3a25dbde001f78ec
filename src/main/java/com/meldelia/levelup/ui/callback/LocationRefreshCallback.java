package com.meldelia.levelup.ui.callback;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.model.factory.json.LocationJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.LocationContract;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes one location: parses {@code {"location": {...}}} and stores it in the
 * {@code locations} table, replacing the row with the same id.
 */
public final class LocationRefreshCallback extends AbstractRetryingRefreshCallback<Location> {

    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<LocationRefreshCallback> CREATOR =
            createCreator(LocationRefreshCallback.class);

    /**
     * @param request the location request.
     * @param tag the tag of the worker that runs it.
     */
    public LocationRefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String tag) {
        super(request, tag);
    }

    /**
     * @param in the parcel.
     */
    public LocationRefreshCallback(@NonNull final Parcel in) {
        super(in);
    }

    @Override
    protected Location parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        final Location location = new LocationJsonFactory().from(new JSONObject(response.body));
        ProviderSelectionBuilder.insertOrUpdate(context, LocationContract.getContentUri(context),
                LocationContract.toContentValues(location), "id");
        return location;
    }
}
