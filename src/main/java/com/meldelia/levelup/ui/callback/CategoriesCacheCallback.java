/*
 * Replaces every stored location category with the list in the answer, using one content-provider
 * batch built in parseResponse. The batch opens with a delete of the whole categories URI and then
 * adds one insert per array entry. The table therefore ends up holding exactly the answer's
 * categories, and an empty array clears it. Failures while the batch is applied are rethrown as
 * the worker's ResponseException, so they come back as a failed response.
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
import com.meldelia.levelup.core.storage.provider.CategoriesLoaderFactory;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Replaces the stored location categories with the answer's, a JSON array of
 * {@code {"category": {"id", "name"}}}.
 */
public final class CategoriesCacheCallback extends AbstractErrorHandlingCallback<Parcelable> {

    /**
     * Parcelable creator.
     */
    public static final Creator<CategoriesCacheCallback> CREATOR =
            createCreator(CategoriesCacheCallback.class);

    /**
     * Creates the callback.
     */
    public CategoriesCacheCallback() {
        super();
    }

    /**
     * @param in the parcel.
     */
    public CategoriesCacheCallback(@NonNull final Parcel in) {
        super(in);
    }

    @Override
    protected Parcelable parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response)
            throws LevelUpWorkerFragment.ResponseException, JSONException {
        final JSONArray categories = new JSONArray(response.body);
        final Uri uri = CategoriesLoaderFactory.create(context);
        final ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        // The delete has no selection and goes first, so it removes the old rows before the
        // inserts; placed after them, it would wipe the new rows too.
        operations.add(ContentProviderOperation.newDelete(uri).build());
        for (int i = 0; i < categories.length(); i++) {
            // Each entry must hold a category object with id and name; a malformed entry throws
            // JSONException before the batch runs, which leaves the stored categories untouched.
            final JSONObject category = categories.getJSONObject(i).getJSONObject("category");
            operations.add(ContentProviderOperation.newInsert(uri)
                    .withValue("id", category.getLong("id"))
                    .withValue("name", category.getString("name")).build());
        }
        try {
            context.getContentResolver().applyBatch(uri.getAuthority(), operations);
        } catch (final RemoteException | OperationApplicationException e) {
            throw new LevelUpWorkerFragment.ResponseException(response, e);
        }
        // Null is returned; the new rows are the result.
        return null;
    }
}
