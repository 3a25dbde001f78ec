package com.meldelia.levelup.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.util.Preconditions;
import com.meldelia.levelup.ui.callback.LevelUpWorkerCallback;
import com.meldelia.levelup.ui.fragment.dialog.AbstractRetryingBasicDialogFragment;

/**
 * As an extension of {@link AbstractRetryingBasicDialogFragment}, this dialog fragment subclass
 * expands upon its functionality by offering easy retrying on error. The user can either abort,
 * which finishes the activity if so configured (as does a cancel), or retry.
 */
public final class RequestRetryingErrorDialogFragment extends AbstractRetryingBasicDialogFragment {
    /**
     * Each key combines this class with a field name. putArguments and onAttach must use the same
     * constants.
     */
    private static final String KEY_REQUEST = ExtraKeys.getExtraKey(
            RequestRetryingErrorDialogFragment.class, "mRequest"); //$NON-NLS-1$
    private static final String KEY_RETRY_WORKER_TAG = ExtraKeys.getExtraKey(
            RequestRetryingErrorDialogFragment.class, "mRetryWorkerFragmentTag"); //$NON-NLS-1$
    private static final String KEY_CALLBACK = ExtraKeys.getExtraKey(RequestRetryingErrorDialogFragment.class,
            "mCallback"); //$NON-NLS-1$
    private static final String KEY_FINISH_ON_DISMISS = ExtraKeys.getExtraKey(
            RequestRetryingErrorDialogFragment.class, "mFinishOnDismiss"); //$NON-NLS-1$

    private AbstractRequest request;
    private LevelUpWorkerCallback<Parcelable> callback;
    private String retryWorkerTag;
    private boolean finishOnDismiss;

    /**
     * Puts the arguments of this fragment into a bundle.
     *
     * @param argsBundle the bundle to put the arguments into
     * @param dialogTitle the title of the dialog
     * @param dialogMessage the message of the dialog
     * @param callback the callback to pass the result to
     * @param request the request to retry upon retry
     * @param retryTag the tag of the worker fragment that runs the retried request
     * @param finishOnDismiss whether or not to finish the activity when the dialog is dismissed
     */
    public final void putArguments(final Bundle argsBundle, final String dialogTitle,
            final String dialogMessage, final LevelUpWorkerCallback<?> callback,
            final AbstractRequest request, final String retryTag,
            final boolean finishOnDismiss) {
        super.putTitleAndMessage(argsBundle, dialogTitle, dialogMessage);

        // The callback and request are stored as Parcelables in the arguments bundle and read back
        // in onAttach.
        argsBundle.putParcelable(KEY_CALLBACK, callback);
        argsBundle.putParcelable(KEY_REQUEST, request);
        argsBundle.putString(KEY_RETRY_WORKER_TAG, retryTag);
        argsBundle.putBoolean(KEY_FINISH_ON_DISMISS, finishOnDismiss);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAttach(final Context activity) {
        super.onAttach(activity);

        final Bundle args = getArguments();
        this.callback = args.getParcelable(KEY_CALLBACK);
        this.request = args.getParcelable(KEY_REQUEST);
        this.retryWorkerTag = args.getString(KEY_RETRY_WORKER_TAG);
        // A missing flag defaults to true, meaning the activity finishes on dismiss.
        this.finishOnDismiss = args.getBoolean(KEY_FINISH_ON_DISMISS, true);
        // The callback, request and retry tag are required. They are checked only after being read
        // at attach time, so a missing one fails there rather than in putArguments.
        Preconditions.requireNonNull(this.callback, "callback"); //$NON-NLS-1$
        Preconditions.requireNonNull(this.request, "request"); //$NON-NLS-1$
        Preconditions.requireNonNull(this.retryWorkerTag, "retry worker fragment tag"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling finishes the activity only when finishOnDismiss is set. An abort does the
        // same.
        if (this.finishOnDismiss) {
            getActivity().finish();
        }
    }

    @Override
    protected final DialogInterface.OnClickListener getAbortListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Aborting finishes the activity like a cancel does.
                if (RequestRetryingErrorDialogFragment.this.finishOnDismiss) {
                    getActivity().finish();
                }
            }
        };
    }

    @Override
    protected final DialogInterface.OnClickListener getRetryListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // A worker is added only when this check with the retry tag yields null. The same
                // tag is given to the new worker, so the check also covers a worker already added
                // by an earlier retry.
                if (null == RequestRetryingErrorDialogFragment.this.getFragmentManager().findFragmentByTag(
                        RequestRetryingErrorDialogFragment.this.retryWorkerTag)) {
                    RequestRetryingErrorDialogFragment.this.getFragmentManager().beginTransaction().add(
                            LevelUpWorkerFragment.newInstance(RequestRetryingErrorDialogFragment.this.request,
                                    RequestRetryingErrorDialogFragment.this.callback),
                                    RequestRetryingErrorDialogFragment.this.retryWorkerTag).commit();
                }
            }
        };
    }
}
