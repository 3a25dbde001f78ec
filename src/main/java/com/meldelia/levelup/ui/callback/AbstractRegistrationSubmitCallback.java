package com.meldelia.levelup.ui.callback;

import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.core.model.Registration;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the registration check for an email: {@code {"registration": {"app_name",
 * "description"}}} when an account exists, 404 when none does.
 */
public abstract class AbstractRegistrationSubmitCallback extends
        AbstractSubmitRequestCallback<Registration> {

    /**
     * Create a new callback.
     */
    public AbstractRegistrationSubmitCallback() {
        super();
    }

    /**
     * @param in the parcel to read from.
     */
    public AbstractRegistrationSubmitCallback(@NonNull final Parcel in) {
        super(in);
    }

    /**
     * Called with the answer of the check.
     *
     * @param activity the activity waiting for the answer.
     * @param registration the account's registration, or null if the email has no account.
     */
    protected abstract void onRegistrationSuccess(@NonNull FragmentActivity activity,
            @Nullable Registration registration);

    @Override
    protected final Registration parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        final JSONObject registration = new JSONObject(response.body).getJSONObject("registration");
        return new Registration(
                registration.isNull("app_name") ? null : registration.getString("app_name"),
                registration.isNull("description") ? null : registration.getString("description"));
    }

    @Override
    protected final void onSuccess(@NonNull final FragmentActivity activity,
            @Nullable final Registration result) {
        onRegistrationSuccess(activity, result);
    }

    @Override
    public void onResponse(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse response, @Nullable final Registration result,
            final boolean isCanceled) {
        if (ResponseCode.ERROR_NOT_FOUND == response.status && !isCanceled) {
            onRegistrationSuccess(activity, null);
        } else {
            super.onResponse(activity, response, result, isCanceled);
        }
    }
}
