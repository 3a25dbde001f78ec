package com.meldelia.levelup.ui.callback;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

/**
 * Handles the answer to creating a user: once the user exists, logs in with the request and
 * callback it was given.
 */
public final class RegisterUserCallback extends AbstractSubmitRequestCallback<Parcelable> {

    /**
     * Parcelable creator.
     */
    public static final Creator<RegisterUserCallback> CREATOR =
            createCreator(RegisterUserCallback.class);

    @NonNull
    private final AbstractRequest loginRequest;

    @NonNull
    private final AbstractLoginSubmitCallback loginCallback;

    /**
     * @param loginRequest the login request to send once the user is created.
     * @param loginCallback the callback of the login request.
     */
    public RegisterUserCallback(@NonNull final AbstractRequest loginRequest,
            @NonNull final AbstractLoginSubmitCallback loginCallback) {
        super();
        this.loginRequest = loginRequest;
        this.loginCallback = loginCallback;
    }

    /**
     * @param in the parcel to read from.
     */
    public RegisterUserCallback(@NonNull final Parcel in) {
        super(in);
        loginRequest = in.readParcelable(RegisterUserCallback.class.getClassLoader());
        loginCallback = in.readParcelable(RegisterUserCallback.class.getClassLoader());
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(loginRequest, flags);
        dest.writeParcelable(loginCallback, flags);
    }

    @Override
    protected void onSuccess(@NonNull final FragmentActivity activity,
            @Nullable final Parcelable result) {
        LevelUpWorkerFragment.startRequest(activity.getSupportFragmentManager(), loginRequest,
                loginCallback);
    }
}
