package com.meldelia.levelup.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meldelia.levelup.ui.R;

/**
 * Helpers for starting screens and showing dialogs.
 */
public final class DialogUtils {

    /**
     * Class name of the activity that logs the user out.
     */
    private static final String LOGOUT_ACTIVITY_CLASS_NAME =
            "com.meldelia.levelup.ui.activity.LogoutActivity";

    private DialogUtils() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * Starts an activity.
     *
     * @param activity the activity to start from.
     * @param intent the intent of the activity to start.
     */
    public static void startActivity(@NonNull final Activity activity,
            @NonNull final Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * Shows a dialog with the message that cannot be dismissed except by its OK button, which logs
     * the user out. Nothing is shown if the dialog is already showing.
     *
     * @param activity a {@link FragmentActivity} to show the dialog in.
     * @param messageResId the message's string resource.
     */
    public static void showLogoutDialog(@NonNull final Activity activity,
            @StringRes final int messageResId) {
        final FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        final String tag = LogoutDialogFragment.class.getName();

        if (null == fm.findFragmentByTag(tag)) {
            final LogoutDialogFragment fragment = new LogoutDialogFragment();
            final Bundle args = new Bundle();
            args.putInt(LogoutDialogFragment.MESSAGE_RES_ID_KEY, messageResId);
            fragment.setArguments(args);
            fragment.setCancelable(false);
            // State loss is allowed: the dialog may be requested by a callback while the activity
            // is being stopped.
            fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Dialog whose OK button logs the user out through the logout activity.
     */
    public static final class LogoutDialogFragment extends DialogFragment {

        /**
         * Argument key of the message's string resource.
         */
        static final String MESSAGE_RES_ID_KEY =
                LogoutDialogFragment.class.getName() + ".messageResId";

        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getInt(MESSAGE_RES_ID_KEY))
                    .setPositiveButton(R.string.levelup_generic_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog,
                                        final int which) {
                                    final Activity activity = getActivity();
                                    // A new task without the old screens, so Back cannot
                                    // return to them.
                                    activity.startActivity(ActivityIntents.createIntent(
                                            activity, LOGOUT_ACTIVITY_CLASS_NAME).addFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    activity.finish();
                                }
                            })
                    .create();
        }
    }
}
