package com.meldelia.levelup.ui.callback;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.model.LocationList;
import com.meldelia.levelup.core.model.factory.json.LocationJsonFactory;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.LocationContract;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.core.util.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Date;

/**
 * Refreshes the stored locations: stores each location of the answer (a JSON array) in the
 * {@code locations} table, keyed by {@code id} and stamped with the refresh's time as
 * {@code last_updated}. A failed refresh shows no dialog.
 */
public final class LocationListRefreshCallback extends AbstractErrorHandlingCallback<LocationList> {

    /**
     * Parcelable creator.
     */
    public static final Creator<LocationListRefreshCallback> CREATOR =
            createCreator(LocationListRefreshCallback.class);

    @NonNull
    private final Date updatedAt;

    /**
     * A refresh stamped with the time it is created.
     */
    public LocationListRefreshCallback() {
        this(new Date());
    }

    /**
     * @param updatedAt the time stored as the locations' {@code last_updated}.
     */
    public LocationListRefreshCallback(@NonNull final Date updatedAt) {
        super();
        this.updatedAt = updatedAt;
    }

    /**
     * @param in the parcel to read from.
     */
    public LocationListRefreshCallback(@NonNull final Parcel in) {
        super(in);
        updatedAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(updatedAt.getTime());
    }

    @Override
    protected LocationList parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        final LocationList locations =
                new LocationList(new LocationJsonFactory().fromList(new JSONArray(response.body)));
        for (final Location location : locations) {
            final ContentValues values = LocationContract.toContentValues(location);
            values.put("last_updated", DateUtils.formatDate(updatedAt));
            ProviderSelectionBuilder.insertOrUpdate(context,
                    LocationContract.getContentUri(context), values, "id");
        }
        return locations;
    }

    /**
     * A background refresh: a failure leaves the stored locations as they are, without a dialog.
     */
    @Override
    public boolean shouldShowErrorDialog(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse result, final boolean isCanceled) {
        return false;
    }
}
