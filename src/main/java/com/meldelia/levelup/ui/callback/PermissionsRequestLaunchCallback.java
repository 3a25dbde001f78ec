package com.meldelia.levelup.ui.callback;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.ui.util.ActivityIntents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks for a pending permissions request (an app asking for access to the account) and opens
 * the permissions screen for it. An empty answer means there is none. It runs in the background
 * of other screens, so its failures show no error dialog.
 */
public final class PermissionsRequestLaunchCallback extends AbstractErrorHandlingCallback<Bundle> {

    /**
     * Parcelable creator.
     */
    public static final Creator<PermissionsRequestLaunchCallback> CREATOR =
            createCreator(PermissionsRequestLaunchCallback.class);

    /**
     * The screen that shows a permissions request.
     */
    private static final String ACTIVITY_CLASS_NAME =
            "com.meldelia.levelup.ui.activity.PermissionsRequestActivity";

    /**
     * The key of the screen's extra that holds the request's id.
     */
    private static final String ID_EXTRA_KEY = ACTIVITY_CLASS_NAME + ".permissionsRequestId";

    /**
     * Creates the callback.
     */
    public PermissionsRequestLaunchCallback() {
        super();
    }

    /**
     * @param in the parcel.
     */
    public PermissionsRequestLaunchCallback(@NonNull final Parcel in) {
        super(in);
    }

    @Nullable
    @Override
    protected Bundle parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        if (TextUtils.isEmpty(response.body) || TextUtils.isEmpty(response.body.trim())) {
            return null;
        }

        final JSONObject request =
                new JSONObject(response.body).getJSONObject("permissions_request");
        final Bundle result = new Bundle();
        result.putString(ID_EXTRA_KEY, Long.toString(request.getLong("id")));
        return result;
    }

    @Override
    protected void onSuccess(@NonNull final FragmentActivity activity,
            @Nullable final Bundle result) {
        super.onSuccess(activity, result);
        if (null != result && !activity.isFinishing()) {
            activity.startActivity(ActivityIntents.createIntent(activity, ACTIVITY_CLASS_NAME)
                    .putExtras(result));
        }
    }

    @Override
    public boolean shouldShowErrorDialog(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse result, final boolean isCanceled) {
        return false;
    }
}
