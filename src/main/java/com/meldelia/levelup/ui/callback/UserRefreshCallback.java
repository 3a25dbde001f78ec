package com.meldelia.levelup.ui.callback;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.model.factory.json.UserJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the current user: parses the answer and stores the user in the {@code users} table.
 */
public final class UserRefreshCallback extends AbstractRetryingRefreshCallback<User> {

    /**
     * Parcelable creator.
     */
    public static final Creator<UserRefreshCallback> CREATOR =
            createCreator(UserRefreshCallback.class);

    /**
     * @param request the user request.
     * @param tag the tag of the worker that runs it.
     */
    public UserRefreshCallback(@NonNull final AbstractRequest request, @NonNull final String tag) {
        super(request, tag);
    }

    /**
     * @param in the parcel.
     */
    public UserRefreshCallback(@NonNull final Parcel in) {
        super(in);
    }

    @Override
    public User parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        final User user = new UserJsonFactory().from(new JSONObject(response.body));
        storeUser(context, user);
        return user;
    }

    /**
     * Stores the user, replacing the stored row with the same id or adding one.
     *
     * @param context the context.
     * @param user the user.
     */
    private static void storeUser(@NonNull final Context context, @NonNull final User user) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = ContentUriBuilder.getUri(context);
        final ContentValues values = ContentUriBuilder.toContentValues(user);
        if (0 == resolver.update(uri, values, "id = ?",
                new String[] { String.valueOf(user.getId()) })) {
            resolver.insert(uri, values);
        }
    }
}
