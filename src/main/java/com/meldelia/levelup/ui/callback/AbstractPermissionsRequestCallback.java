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
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.meldelia.levelup.core.model.PermissionsRequest;
import com.meldelia.levelup.core.model.factory.json.PermissionsRequestJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.fragment.dialog.BasicDialogFragment;

/**
 * For types T deriving from AbstractPermissionsRequestCallback, clients must declare a static final
 * field named CREATOR. The field must exist as public and must be non-null.
 */
public abstract class AbstractPermissionsRequestCallback extends AbstractRetryingRefreshCallback {

    /**
     * Parses out the permissions request from an API response.
     *
     * @param response the response to parse out.
     * @return the parsed permissions request. If the response is null or blank, returns null.
     * @throws LevelUpWorkerFragment.ResponseException if there was any error reading the response.
     */
    @Nullable
    private static PermissionsRequest parsePermissionsRequest(
            @NonNull final LevelUpResponse response)
            throws LevelUpWorkerFragment.ResponseException {
        try {
            final String responseString = response.body;
            // A null or empty body yields a null result, which onSuccess treats as a cancel.
            return responseString != null && !TextUtils.isEmpty(responseString)
                    ? new PermissionsRequestJsonFactory().from(responseString) : null;
        } catch (JsonParseException e) {
            throw new LevelUpWorkerFragment.ResponseException(response, e);
        }
    }

    /**
     * @param cacheKey a key for storing in the database to ensure we only process one of the same
     * requests at a time. Note that this does not selectively allow multiple types of the same
     * request.
     */
    public AbstractPermissionsRequestCallback(@NonNull final AbstractRequest request,
            @NonNull final String cacheKey) {
        super(request, cacheKey);
    }

    /**
     * @param in the parcel to read from.
     */
    public AbstractPermissionsRequestCallback(@NonNull final Parcel in) {
        super(in);
    }

    @Override
    protected final BasicDialogFragment createErrorDialog(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse result) {
        // A 404 gets the conflict title and message; because super is not called for it, the
        // default dialog's analytics event is not sent.
        switch (result.httpStatusCode) {

        case 404:
            final CharSequence errorTitle = ArgumentUtils.checkNotNull(activity
                    .getText(R.string.levelup_connected_apps_permissions_error_dialog_conflict_title));
            return BasicDialogFragment.newInstance(errorTitle, ArgumentUtils.checkNotNull(activity
                    .getText(R.string.levelup_connected_apps_permissions_error_dialog_conflict_message)),
                    true);

        default:
            // Every other status uses the default title, message and tracking.
            return super.createErrorDialog(activity, result);
        }
    }

    /**
     * Called when the permissions request has been parsed.
     *
     * @param activity the activity that is waiting for responses.
     * @param permissionsRequest the permissions request.
     */
    @CallSuper
    protected abstract void onPermissionsRequestReceived(@NonNull final FragmentActivity activity,
            @NonNull final PermissionsRequest permissionsRequest);

    @Nullable
    @Override
    protected final Parcelable parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response)
            throws LevelUpWorkerFragment.ResponseException {
        return parsePermissionsRequest(response);
    }

    @CallSuper
    @Override
    protected final void onSuccess(@NonNull final FragmentActivity activity,
            @Nullable final Parcelable result) {
        final PermissionsRequest permissionsRequest = (PermissionsRequest) result;

        if (null != permissionsRequest) {
            onPermissionsRequestReceived(activity, permissionsRequest);
        } else {
            // With no permissions request, the conflict message is shown as a toast instead of a
            // dialog.
            Toast.makeText(
                    activity,
                    R.string.levelup_connected_apps_permissions_error_dialog_conflict_message,
                    Toast.LENGTH_LONG).show();

            // The result is set before finish so that the cancel is what the caller receives.
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
