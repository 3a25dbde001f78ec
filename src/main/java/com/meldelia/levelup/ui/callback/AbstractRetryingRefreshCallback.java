package com.meldelia.levelup.ui.callback;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.fragment.RequestRetryingErrorDialogFragment;
import com.meldelia.levelup.ui.util.ErrorMessages;

/**
 * A refresh callback that keeps its request, so that a failure shows an error dialog offering to
 * send it again.
 *
 * @param <T> the type of the parsed result.
 */
public abstract class AbstractRetryingRefreshCallback<T extends Parcelable> extends
        AbstractErrorHandlingCallback<T> {

    @NonNull
    private final AbstractRequest request;

    @NonNull
    private final String tag;

    private final boolean finishOnDismiss;

    /**
     * @param request the request, re-sent on retry.
     * @param tag the tag of the worker that runs it.
     */
    public AbstractRetryingRefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String tag) {
        this(request, tag, true);
    }

    /**
     * @param request the request, re-sent on retry.
     * @param tag the tag of the worker that runs it.
     * @param finishOnDismiss true if dismissing the error dialog finishes the activity.
     */
    public AbstractRetryingRefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String tag, final boolean finishOnDismiss) {
        super();
        this.request = request;
        this.tag = tag;
        this.finishOnDismiss = finishOnDismiss;
    }

    /**
     * @param in the parcel written by {@link #writeToParcel}.
     */
    public AbstractRetryingRefreshCallback(@NonNull final Parcel in) {
        super(in);
        request = in.readParcelable(AbstractRetryingRefreshCallback.class.getClassLoader());
        tag = in.readString();
        finishOnDismiss = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(request, flags);
        dest.writeString(tag);
        dest.writeByte(finishOnDismiss ? (byte) 1 : 0);
    }

    @Override
    protected void showErrorDialog(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse result, final boolean isCanceled) {
        if (!shouldRetry(activity, result, isCanceled)
                || !shouldShowErrorDialog(activity, result, isCanceled)) {
            super.showErrorDialog(activity, result, isCanceled);
            return;
        }
        final FragmentManager fm = activity.getSupportFragmentManager();
        final String dialogTag = RequestRetryingErrorDialogFragment.class.getName();
        if (null == fm.findFragmentByTag(dialogTag)) {
            final RequestRetryingErrorDialogFragment dialog =
                    new RequestRetryingErrorDialogFragment();
            dialog.putArguments(new Bundle(),
                    ErrorMessages.getErrorTitle(activity, result).toString(),
                    ErrorMessages.getErrorMessage(activity, result).toString(), this, request, tag,
                    finishOnDismiss);
            dialog.show(fm, dialogTag);
        }
    }

    /**
     * Sends the request again, replacing the worker that ran it.
     *
     * @param activity the activity.
     */
    public void onRetry(@NonNull final FragmentActivity activity) {
        LevelUpWorkerFragment.restartRequest(activity.getSupportFragmentManager(), request, this);
    }

    /**
     * @param activity the activity.
     * @param result the failed response.
     * @param isCanceled true if the request was canceled.
     * @return true to offer a retry; false shows the plain error dialog.
     */
    public boolean shouldRetry(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse result, final boolean isCanceled) {
        return !isCanceled;
    }
}
