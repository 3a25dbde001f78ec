package com.meldelia.levelup.ui.callback;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.core.model.AccessToken;
import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.model.factory.json.AccessTokenJsonFactory;
import com.meldelia.levelup.core.model.factory.json.UserJsonFactory;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequest;
import com.meldelia.levelup.core.storage.PreferenceWriter;
import com.meldelia.levelup.core.storage.provider.AccessTokenColumns;
import com.meldelia.levelup.core.storage.provider.ContentProviderUtils;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback invoked after a login submission has been received from the server.
 * <p>
 * Automatically stores the {@link AccessToken} in the database before returning it in
 * {@link #parseResponse(Context, LevelUpResponse)}.
 */
public abstract class AbstractLoginSubmitCallback extends AbstractSubmitRequestCallback {

    /**
     * Default constructor.
     */
    public AbstractLoginSubmitCallback() {
        super();
    }

    /**
     * @param in the parcel to read from.
     */
    public AbstractLoginSubmitCallback(@NonNull final Parcel in) {
        super(in);
    }

    /**
     * Saves the {@link AccessToken} in the response to the service.
     *
     * @param context the context to use.
     * @param response the {@link LevelUpResponse} from the server.
     * @return the parsed {@link AccessToken}.
     * @throws JSONException if the access token could not be parsed.
     */
    @NonNull
    private static AccessToken saveAccessToken(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        // Parsing happens before any write, so a malformed body leaves the stored token in place.
        final AccessToken accessToken = new AccessTokenJsonFactory().from(new JSONObject(
                response.body));

        final ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();

        // The delete has no selection, so it removes every stored token; with the insert after it,
        // only the new token remains.
        operations.add(ContentProviderOperation.newDelete(AccessTokenColumns.getContentUri(context))
                .build());
        operations.add(ContentProviderOperation.newInsert(AccessTokenColumns.getContentUri(context))
                .withValues(AccessTokenColumns.toContentValues(accessToken)).build());

        // Both operations are submitted together as one batch against the access token URI's
        // authority.
        ContentProviderUtils.applyBatch(context,
                AccessTokenColumns.getContentUri(context).getAuthority(), operations);
        // The user id preference is written only when the token carries one; otherwise any earlier
        // value is left as is.
        if (null != accessToken.getUserId()) {
            PreferenceWriter.putLong(context,
                    "com.meldelia.levelup.core.storage.preference.long_user_id",
                    accessToken.getUserId());
        }
        return accessToken;
    }

    /**
     * Gets the logged-in user and stores it in the users table, which tells that a user is logged
     * in.
     *
     * @param context the context to use.
     * @throws LevelUpWorkerFragment.ResponseException if the user could not be got.
     * @throws JSONException if the user could not be parsed.
     */
    private static void saveUser(@NonNull final Context context)
            throws LevelUpWorkerFragment.ResponseException, JSONException {
        final LevelUpResponse response = new AccessTokenRequest(context,
                new AccessTokenCacheRetriever()).newUserRequest().send(context);
        if (!response.isSuccess()) {
            throw new LevelUpWorkerFragment.ResponseException(response, null);
        }
        final User user = new UserJsonFactory().from(new JSONObject(response.body));
        ProviderSelectionBuilder.insertOrUpdate(context, ContentUriBuilder.getUri(context),
                ContentUriBuilder.toContentValues(user), "id");
    }

    @Override
    @CallSuper
    @Nullable
    protected final Parcelable parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response)
            throws LevelUpWorkerFragment.ResponseException, JSONException {
        final AccessToken accessToken = saveAccessToken(context, response);
        saveUser(context);
        return accessToken;
    }

    /**
     * Notifies that the {@link AccessToken} has been created.
     *
     * @param activity the {@link FragmentActivity} waiting for the response.
     */
    @CallSuper
    protected abstract void onLoginSuccess(@NonNull final FragmentActivity activity);

    @CallSuper
    @Override
    @SuppressWarnings("checkstyle:magicnumber")
    protected final void onSuccess(@NonNull final FragmentActivity activity,
            @Nullable final Parcelable result) {
        final AccessToken accessToken = (AccessToken) result;
        (new Object[1])[0] = accessToken;
        // Checked before onLoginSuccess so the subclass is never notified without a token.
        ArgumentUtils.checkNotNull(accessToken);
        onLoginSuccess(activity);
    }
}
