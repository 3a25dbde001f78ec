package com.meldelia.levelup.ui.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.meldelia.levelup.ui.R;

/**
 * An indeterminate progress dialog that the user cannot cancel. Callers show it under the tag
 * {@code ProgressDialogFragment.class.getName()}.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Argument key of the message's string resource id.
     */
    private static final String MESSAGE_KEY = ProgressDialogFragment.class.getName() + ".message";

    /**
     * @param messageResId the message's string resource id, or null for the default text.
     * @return a new dialog fragment.
     */
    @NonNull
    public static ProgressDialogFragment newInstance(@Nullable final Integer messageResId) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(MESSAGE_KEY, null == messageResId ? R.string.levelup_progress_dialog_default_text
                : messageResId);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Dismisses the dialog shown under its class name, if any.
     *
     * @param fm the fragment manager it was shown with.
     */
    public static void dismiss(@NonNull final FragmentManager fm) {
        final Fragment fragment = fm.findFragmentByTag(ProgressDialogFragment.class.getName());
        if (fragment instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(getArguments().getInt(MESSAGE_KEY)));
        return dialog;
    }
}
