package com.meldelia.levelup.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.ui.R;

/**
 * A dialog with a title, a message and an OK button. It can finish its activity when the user
 * closes it. Callers show it under the tag {@code BasicDialogFragment.class.getName()}.
 */
public class BasicDialogFragment extends DialogFragment {

    /**
     * Argument key of the title.
     */
    private static final String TITLE_KEY = BasicDialogFragment.class.getName() + ".title";

    /**
     * Argument key of the message.
     */
    private static final String MESSAGE_KEY = BasicDialogFragment.class.getName() + ".message";

    /**
     * Argument key of the flag that finishes the activity when the dialog is closed.
     */
    private static final String FINISH_ACTIVITY_KEY =
            BasicDialogFragment.class.getName() + ".finishActivity";

    /**
     * @param title the title; empty for none.
     * @param message the message.
     * @param finishActivity true to finish the activity when the user closes the dialog (OK or
     *        Back).
     * @return a new dialog fragment.
     */
    @NonNull
    public static BasicDialogFragment newInstance(@Nullable final CharSequence title,
            @Nullable final CharSequence message, final boolean finishActivity) {
        final BasicDialogFragment fragment = new BasicDialogFragment();
        final Bundle args = new Bundle();
        args.putCharSequence(TITLE_KEY, title);
        args.putCharSequence(MESSAGE_KEY, message);
        args.putBoolean(FINISH_ACTIVITY_KEY, finishActivity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param title the title; empty for none.
     * @param message the message.
     * @return a new dialog fragment that leaves the activity open.
     */
    @NonNull
    public static BasicDialogFragment newInstance(@Nullable final CharSequence title,
            @Nullable final CharSequence message) {
        return newInstance(title, message, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getCharSequence(TITLE_KEY))
                .setMessage(args.getCharSequence(MESSAGE_KEY))
                .setPositiveButton(R.string.levelup_generic_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                onClosed();
                            }
                        })
                .create();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        onClosed();
    }

    /**
     * Finishes the activity if the arguments ask for it. Runs on OK and on Back, but not when the
     * dialog is only torn down with its activity, e.g. on rotation.
     */
    private void onClosed() {
        final FragmentActivity activity = getActivity();
        if (null != activity && getArguments().getBoolean(FINISH_ACTIVITY_KEY)) {
            activity.finish();
        }
    }
}
