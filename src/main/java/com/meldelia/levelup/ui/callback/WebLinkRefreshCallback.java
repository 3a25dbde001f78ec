/*
 * Turns the answer into one content provider batch for this location: first a delete of every row
 * with its location id, then one insert per array element, applied together through the authority
 * of the web_link URI. All JSON is parsed before the batch is applied, so a malformed element
 * throws JSONException before anything is written. The location id travels with the callback
 * through its parcel.
 */
package com.meldelia.levelup.ui.callback;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.ProviderContract;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Replaces the stored web links of one location ({@code web_link} rows) with the answer's, a JSON
 * array of {@code {"web_link": {"web_link_type_id", "title", "web_url"}}}.
 */
public final class WebLinkRefreshCallback extends AbstractErrorHandlingCallback<Parcelable> {

    /**
     * Parcelable creator.
     */
    public static final Creator<WebLinkRefreshCallback> CREATOR =
            createCreator(WebLinkRefreshCallback.class);

    /**
     * Written after the superclass's fields in writeToParcel, so the parcel constructor must read
     * it at the same point.
     */
    private final long locationId;

    /**
     * @param locationId the id of the location whose links are refreshed.
     */
    public WebLinkRefreshCallback(final long locationId) {
        super();
        this.locationId = locationId;
    }

    /**
     * @param in the parcel.
     */
    public WebLinkRefreshCallback(@NonNull final Parcel in) {
        super(in);
        // Read after super(in) to match the order in which writeToParcel wrote it.
        locationId = in.readLong();
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(locationId);
    }

    /**
     * @param context the context.
     * @return the URI of the {@code web_link} table.
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("web_link").build();
    }

    @Override
    protected Parcelable parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response)
            throws LevelUpWorkerFragment.ResponseException, JSONException {
        final JSONArray links = new JSONArray(response.body);
        final Uri uri = getContentUri(context);
        // Selection arguments are strings, so the id is formatted once for the delete, while the
        // inserts store it as a long.
        final String id = Long.toString(locationId);
        final ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        // The delete is placed first so the old links are gone before the new ones are added; an
        // empty array leaves the location with no links.
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection("location_id = ?", new String[] {
                    id
                }).build());
        for (int i = 0; i < links.length(); i++) {
            // Each element must wrap its fields in a web_link object; a missing object or key
            // throws JSONException.
            final JSONObject link = links.getJSONObject(i).getJSONObject("web_link");
            operations.add(ContentProviderOperation.newInsert(uri)
                    .withValue("location_id", locationId)
                    .withValue("web_link_type_id", link.getLong("web_link_type_id"))
                    .withValue("title", link.getString("title"))
                    .withValue("web_url", link.getString("web_url")).build());
        }
        try {
            context.getContentResolver().applyBatch(uri.getAuthority(), operations);
        } catch (final RemoteException | OperationApplicationException e) {
            // Provider failures are rethrown as the response exception the method declares,
            // carrying the response.
            throw new LevelUpWorkerFragment.ResponseException(response, e);
        }
        // The result is always null; the stored rows are the only output.
        return null;
    }
}
